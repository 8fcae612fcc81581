/*
 * Possible outcomes of saving a schedule, as a sealed hierarchy, so a `when` over them can cover
 * every case.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result

sealed class SaveScheduleResult : Result() {

    object InFlight : SaveScheduleResult()
    object Success : SaveScheduleResult()
    class Error(val throwable: Throwable) : SaveScheduleResult()
    /**
     * Has one flag per checked field, so more than one invalid input can be reported at once.
     */
    class InvalidInput(
        val invalidPatientName: Boolean,
        val invalidMobileNumber: Boolean,
        val invalidDate: Boolean,
        val invalidTime: Boolean
    ) : SaveScheduleResult()
}
