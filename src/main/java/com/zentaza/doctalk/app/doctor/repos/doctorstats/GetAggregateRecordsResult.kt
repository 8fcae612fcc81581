/*
 * Sealed outcome of an aggregate records fetch, so a when over it covers pending, absent, count,
 * or failure.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

sealed class GetAggregateRecordsResult {
    object InFlight : GetAggregateRecordsResult()
    object NotFound : GetAggregateRecordsResult()
    class Found(val count: Int) : GetAggregateRecordsResult()
    class Error(val throwable: Throwable) : GetAggregateRecordsResult()
}
