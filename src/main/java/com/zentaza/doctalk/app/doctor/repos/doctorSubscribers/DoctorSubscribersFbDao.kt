/*
 * Reads a doctor's subscriber count once from the Firebase Realtime Database and turns it into a
 * stream of result states. A one-shot value listener is wrapped in an Observable, and the snapshot
 * it delivers is mapped to Found or NotFound. InFlight is emitted before anything else. Any
 * database error is logged and then turned into an Error result, so subscribers see it as an item
 * and the stream completes instead of failing with onError.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorSubscribers

import com.zentaza.doctalk.common.extensions.rx.createException
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable

class DoctorSubscribersFbDao constructor(private val databaseReference: DatabaseReference):
    DoctorSubscribersDao {

    override fun getDoctorSubscribersCount(action: GetDoctorSubscribersCountAction): Observable<GetDoctorSubscribersCountResult> {
        // Reads the node under the doctor's uid inside the branch named by
        // FirebaseBranch.DOCTOR_SUBSCRIBERS.
        val query = databaseReference
                .child(FirebaseBranch.DOCTOR_SUBSCRIBERS.simpleName)
                .child(action.doctorUid)

        return Observable.create<DataSnapshot> { emitter ->
            // Captured at subscription so a cancelled read reports where it was requested from
            val callerStackTrace = Thread.currentThread().stackTrace

            val listener = object: ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                    emitter.onComplete()
                }

                override fun onCancelled(dbError: DatabaseError) {
                    emitter.onError(dbError.createException(callerStackTrace, query.ref.toString()))
                }
            }

            query.addListenerForSingleValueEvent(listener)
            // Removing the listener on dispose stops a pending read from emitting into a stream
            // nobody observes any more.
            emitter.setCancellable { query.removeEventListener(listener) }
        }
            .map { dataSnapshot -> run {
                if (dataSnapshot.exists()) {
                    // childrenCount counts only direct children, so a node with three child keys
                    // yields Found(3).
                    return@run GetDoctorSubscribersCountResult.Found(dataSnapshot.childrenCount)
                } else {
                    return@run GetDoctorSubscribersCountResult.NotFound
                }
            } }
            .startWith(GetDoctorSubscribersCountResult.InFlight)
            .logIfError()
            .onErrorReturn { GetDoctorSubscribersCountResult.Error(it) }
    }
}
