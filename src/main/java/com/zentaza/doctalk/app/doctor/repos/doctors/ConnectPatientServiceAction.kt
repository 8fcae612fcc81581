/*
 * Forms the request body for connectPatient; DoctorRepository copies discountedDoctorFee into
 * amount, and both amount and months may be null.
 */
package com.zentaza.doctalk.app.doctor.repos.doctors

import com.zentaza.doctalk.common.core.Action

class ConnectPatientServiceAction(val patientName: String, val mobileNumber: String, val amount: Long?,
                                  val months: Int?,
                                  val origin: String) : Action()
