/*
 * Outcome of a monthly revenue fetch: pending, absent, an Int revenue, or the Throwable that ended
 * it.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

sealed class GetMonthlyRevenueResult {
    object InFlight : GetMonthlyRevenueResult()
    object NotFound : GetMonthlyRevenueResult()
    class Found(val revenue: Int) : GetMonthlyRevenueResult()
    class Error(val throwable: Throwable) : GetMonthlyRevenueResult()
}
