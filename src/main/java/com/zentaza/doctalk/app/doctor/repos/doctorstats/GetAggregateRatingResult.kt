/*
 * Models the four outcomes of an aggregate rating fetch: pending, absent, an Int rating, or a
 * failure.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

sealed class GetAggregateRatingResult {
    object InFlight : GetAggregateRatingResult()
    object NotFound : GetAggregateRatingResult()
    class Found(val rating: Int) : GetAggregateRatingResult()
    class Error(val throwable: Throwable) : GetAggregateRatingResult()
}
