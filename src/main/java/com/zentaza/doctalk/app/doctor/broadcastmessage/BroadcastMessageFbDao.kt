/*
 * Reads the broadcast message example quotes once from the Firebase database, ordered by their
 * priority child, and turns the snapshot into a stream of GetQuotesResult states. The stream emits
 * InFlight first, then Success or NotFound. Errors are logged and turned into an Error value, so
 * subscribers get a normal completion instead of onError.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.extensions.rx.createException
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable

class BroadcastMessageFbDao(
        private val databaseRef: DatabaseReference
) : BroadcastMessageDao {

    override fun getQuotes(getQuotesAction: GetQuotesAction): Observable<GetQuotesResult> {
        val broadcastMessageExamplesRef = databaseRef.child(FirebaseBranch.BROADCAST_MESSAGE_EXAMPLES.simpleName)
        val query = broadcastMessageExamplesRef.orderByChild("priority")

        return Observable.create<DataSnapshot> { emitter ->
            val callerStackTrace = Thread.currentThread().stackTrace
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                    // A single-value listener fires once, so the stream completes after this one
                    // snapshot.
                    emitter.onComplete()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(
                            databaseError.createException(callerStackTrace, query.ref.toString()))
                }
            }
            query.addListenerForSingleValueEvent(listener)
            // Detaches the listener if the subscriber disposes before Firebase answers.
            emitter.setCancellable { query.removeEventListener(listener) }
        }
                .map {
                    if (it.exists()) {
                        // Children keep the priority order. Null values and blank messages are
                        // dropped, so Success may hold an empty list.
                        val quotes = it.children
                                .mapNotNull { it.getValue(BroadcastQuoteModel::class.java) }
                                .filter { !it.message.isBlank() }
                        return@map GetQuotesResult.Success(quotes)
                    } else {
                        return@map GetQuotesResult.NotFound
                    }
                }
                .startWith(GetQuotesResult.InFlight)
                .logIfError()
                .onErrorReturn {
                    return@onErrorReturn GetQuotesResult.Error(it)
                }
    }

}
