/*
 * Declares a source that streams GetQuotesResult states for a GetQuotesAction.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import io.reactivex.Observable

interface BroadcastMessageDao {
    fun getQuotes(getQuotesAction: GetQuotesAction): Observable<GetQuotesResult>
}
