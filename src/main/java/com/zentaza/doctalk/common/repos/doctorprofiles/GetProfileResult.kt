/*
 * Outcomes of a full profile request.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result

sealed class GetProfileResult : Result() {
    object InFlight : GetProfileResult()
    /**
     * As a data class it compares and copies by all five fields, and each field may be null.
     */
    data class Success(
        val name: String?,
        val speciality: String?,
        val appointmentNumber: String?,
        val emergencyNumber: String?,
        val subscriptionCode: String?
    ) : GetProfileResult()
    class Error(val message: String?) : GetProfileResult()
}
