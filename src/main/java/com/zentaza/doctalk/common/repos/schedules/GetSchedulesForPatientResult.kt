/*
 * Sealed states of a patient schedule lookup: in flight, none found, found models, or error.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result

sealed class GetSchedulesForPatientResult : Result() {

    object InFlight : GetSchedulesForPatientResult()

    object NotFound : GetSchedulesForPatientResult()

    class Found(val models: List<ScheduleDataModel>) : GetSchedulesForPatientResult()

    /**
     * The failure field is named exception here, not throwable as in the other results.
     */
    class Error(val exception: Throwable) : GetSchedulesForPatientResult()

}
