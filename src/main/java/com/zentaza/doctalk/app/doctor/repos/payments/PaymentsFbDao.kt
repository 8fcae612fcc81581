/*
 * Reads payment records from the Firebase Realtime Database and turns them into streams of result
 * values. Both queries share one pipeline: each snapshot becomes Found or NotFound, InFlight is
 * emitted first, and errors are logged and then emitted as an Error value, so subscribers never
 * get onError. getPayments keeps listening for live updates, while getPayment reads once and
 * completes.
 */
package com.zentaza.doctalk.app.doctor.repos.payments

import com.zentaza.doctalk.common.extensions.rx.createException
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import io.reactivex.Observable

class PaymentsFbDao(private val databaseReference: DatabaseReference) : PaymentsDao {

    override fun getPayments(getPaymentsAction: GetPaymentsAction): Observable<GetPaymentsResult> {
        // The path is V2 / PAYMENTS / doctors / doctorUid, using the branches' simple names as
        // keys, and each child under it is read as one payment.
        val query = databaseReference
                .child(FirebaseBranch.V2.simpleName)
                .child(FirebaseBranch.PAYMENTS.simpleName)
                .child("doctors")
                .child(getPaymentsAction.doctorUid)
        return Observable.create<DataSnapshot> { emitter ->
            val callerStackTrace = Thread.currentThread().stackTrace
            val listener = query.ref.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(createException(databaseError, callerStackTrace, query.ref.toString()))
                }
            })
            // Removes the listener when the subscriber disposes; without this the listener keeps
            // firing into a dead emitter.
            emitter.setCancellable { query.removeEventListener(listener) }
        }
                .map { snapshot ->
                    if (snapshot.exists()) {
                        // Children that deserialize to null are dropped, so Found may hold fewer
                        // entries than the node has children.
                        GetPaymentsResult.Found(snapshot.children.mapNotNull { it.getValue(PaymentDataModel::class.java) })
                    } else {
                        GetPaymentsResult.NotFound
                    }
                }
                .startWith(GetPaymentsResult.InFlight)
                .compose<GetPaymentsResult> { it.logIfError() }
                .onErrorReturn { GetPaymentsResult.Error(it) }
    }

    override fun getPayment(action: GetPaymentAction): Observable<GetPaymentResult> {
        // The path is V2 / PAYMENTS / doctorUid / patientUid, with no doctors segment.
        val query = databaseReference
                .child(FirebaseBranch.V2.simpleName)
                .child(FirebaseBranch.PAYMENTS.simpleName)
                .child(action.doctorUid)
                .child(action.patientUid)
        return Observable.create<DataSnapshot> { emitter ->
            val callerStackTrace = Thread.currentThread().stackTrace
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                    // Completing after the first snapshot ends the stream, so a subscriber sees
                    // InFlight, then one result, then completion.
                    emitter.onComplete()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(createException(databaseError, callerStackTrace, query.ref.toString()))
                }
            }
            query.addListenerForSingleValueEvent(listener)
            // If the subscriber disposes before the one-shot read answers, the pending listener is
            // dropped.
            emitter.setCancellable { query.removeEventListener(listener) }
        }
                .map { snapshot ->
                    if (snapshot.exists()) {
                        GetPaymentResult.Found(snapshot.children.mapNotNull { it.getValue(PaymentDataModel::class.java) })
                    } else {
                        GetPaymentResult.NotFound
                    }
                }
                .startWith(GetPaymentResult.InFlight)
                .compose<GetPaymentResult> { it.logIfError() }
                .onErrorReturn { GetPaymentResult.Error(it) }
    }
}
