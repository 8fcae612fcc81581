/*
 * Sealed reschedule states: in flight, a failure holding its throwable, or a success with no data.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result

sealed class RescheduleAppointmentResult : Result() {

    object InFlight : RescheduleAppointmentResult()

    class Error(val throwable: Throwable) : RescheduleAppointmentResult()

    object Success : RescheduleAppointmentResult()

}
