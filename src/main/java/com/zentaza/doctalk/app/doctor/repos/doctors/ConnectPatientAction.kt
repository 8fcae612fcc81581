/*
 * Bundles a connect-patient request: DoctorRepository sends accessToken as the Authorization
 * header, doctorUid in the path, and the rest as the body.
 */
package com.zentaza.doctalk.app.doctor.repos.doctors

import com.zentaza.doctalk.common.core.Action

class ConnectPatientAction(val patientName: String, val mobileNumber: String,
                           val discountedDoctorFee: Long?,
                           val months: Int?,
                           val doctorUid: String, val accessToken: String,
                           val origin: String) : Action()
