/*
 * Sealed states of a double-booking check: pending, failed, or whether existing appointments were
 * found.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result

sealed class DoubleBookingValidationResult : Result() {

    class Error(val throwable: Throwable) : DoubleBookingValidationResult()

    object InFlight : DoubleBookingValidationResult()

    /**
     * Holds no list, so it only reports that a match exists.
     */
    object AppointmentsFound : DoubleBookingValidationResult()

    object AppointmentsNotFound : DoubleBookingValidationResult()

}
