/*
 * Outcomes of a profile edit: in flight, success, or error, whose failure is held in the Throwable
 * named message.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Result

sealed class EditPatientProfileResult : Result() {
    object InFlight : EditPatientProfileResult()
    object Success : EditPatientProfileResult()
    class Error(val message : Throwable) : EditPatientProfileResult()
}
