/*
 * Outcomes of a speciality request, with no NotFound case.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result

sealed class GetDoctorSpecialityResult : Result() {
    object InFlight : GetDoctorSpecialityResult()
    /**
     * A null speciality can arrive on Success.
     */
    class Success(val speciality : String?) : GetDoctorSpecialityResult()
    class Error(val message : String?) : GetDoctorSpecialityResult()
}
