/*
 * Outcome of an aggregate revenue fetch: pending, absent, an Int revenue, or the Throwable that
 * ended it.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

sealed class GetAggregateRevenueResult {
    object InFlight : GetAggregateRevenueResult()
    object NotFound : GetAggregateRevenueResult()
    class Found(val revenue: Int) : GetAggregateRevenueResult()
    class Error(val throwable: Throwable) : GetAggregateRevenueResult()
}
