/*
 * Lists the states DoctorRepository.connectPatient emits: InFlight first, then exactly one of
 * Success, ValidationError for HTTP 422, or Error.
 */
package com.zentaza.doctalk.app.doctor.repos.doctors

import com.zentaza.doctalk.common.core.Result

sealed class ConnectPatientResult : Result() {

    object InFlight : ConnectPatientResult()
    class Error(val message: String?) : ConnectPatientResult()
    class ValidationError(val message: String?) : ConnectPatientResult()
    object Success : ConnectPatientResult()

}
