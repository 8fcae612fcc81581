/*
 * Outcomes of fetching quotes: the loaded list, a request still in flight, a failure with its
 * cause, or nothing found.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Result

sealed class GetQuotesResult : Result() {
    class Success constructor(val quotes: List<BroadcastQuoteModel>) : GetQuotesResult()
    object InFlight : GetQuotesResult()
    class Error constructor(val throwable: Throwable) : GetQuotesResult()
    object NotFound : GetQuotesResult()
}
