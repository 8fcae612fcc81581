/*
 * Data access for the broadcast screen. Quotes come straight from the local DAO, and sending goes
 * to the backend service, with its outcome wrapped as a short stream of results.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import hu.akarnokd.rxjava.interop.RxJavaInterop

import io.reactivex.Observable

class BroadcastMessageRepository(
    private val broadcastMessageDao: BroadcastMessageDao,
    private val broadcastMessageService: BroadcastMessageService
) {

    fun getQuotes(getQuotesAction: GetQuotesAction): Observable<GetQuotesResult> {
        return broadcastMessageDao.getQuotes(getQuotesAction)
    }

    /**
     * InFlight first, then Success or Error. The service's Observable<Void> emits null, which the
     * 1.x to 2.x bridge refuses, so it is bridged as a Completable.
     */
    fun sendBroadcast(action: SendBroadcastAction): Observable<SendBroadcastResult> {
        // toCompletable drops any emitted value. Success is cast to the sealed parent so that
        // onErrorReturn can yield an Error in the same stream. A failed call becomes that Error
        // and completes, rather than reaching subscribers as onError.
        return RxJavaInterop.toV2Completable(broadcastMessageService.sendBroadcast(action.accessToken, action.doctorUid,
                SendBroadcastServiceAction(action.filters, action.fileStoragePath, action.text, action.mimeType))
                .toCompletable())
                .andThen(Observable.just(SendBroadcastResult.Success as SendBroadcastResult))
                .onErrorReturn { SendBroadcastResult.Error(it.message) }
                .startWith(SendBroadcastResult.InFlight)
    }

}
