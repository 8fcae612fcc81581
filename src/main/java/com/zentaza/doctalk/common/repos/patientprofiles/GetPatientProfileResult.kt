/*
 * Outcomes of fetching a patient profile: Found carries the PatientProfile, Error carries the
 * cause, and the two singletons mark absence or progress.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.models.PatientProfile

sealed class GetPatientProfileResult : Result() {
    object NotFound : GetPatientProfileResult()
    class Found(val patientProfile: PatientProfile) : GetPatientProfileResult()
    class Error(val throwable: Throwable) : GetPatientProfileResult()
    object InFlight : GetPatientProfileResult()

}
