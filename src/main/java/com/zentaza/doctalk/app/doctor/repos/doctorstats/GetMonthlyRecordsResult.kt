/*
 * Outcome of a monthly records fetch: pending, absent, an Int count, or the Throwable that ended
 * it.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

sealed class GetMonthlyRecordsResult {
    object InFlight : GetMonthlyRecordsResult()
    object NotFound : GetMonthlyRecordsResult()
    class Found(val count: Int) : GetMonthlyRecordsResult()
    class Error(val throwable: Throwable) : GetMonthlyRecordsResult()
}
