/*
 * Closed set of outcomes for a doctor profile lookup: in flight, found, not found or failed.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.models.DoctorProfile

sealed class GetDoctorProfileResult : Result() {
    object NotFound : GetDoctorProfileResult()
    object InFlight : GetDoctorProfileResult()
    class Found(val doctorProfile: DoctorProfile) : GetDoctorProfileResult()
    /**
     * The message is nullable, so handlers must cope with missing error text.
     */
    class Error(val message: String?) : GetDoctorProfileResult()
}
