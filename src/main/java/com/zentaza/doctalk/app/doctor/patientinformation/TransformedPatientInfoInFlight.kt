/*
 * Result subtype with no fields, so only its type carries meaning.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import com.zentaza.doctalk.common.core.Result

internal class TransformedPatientInfoInFlight : Result()
