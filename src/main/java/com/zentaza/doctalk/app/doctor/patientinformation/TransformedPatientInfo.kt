/*
 * Result wrapping one PatientInfoUiModel, the payload that ShowPatientInfo also carries.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import com.zentaza.doctalk.common.core.Result

internal class TransformedPatientInfo(
    val uiModel: PatientInfoUiModel
) : Result()
