/*
 * Wraps Firestore reads, listeners and writes as RxJava streams, then maps emitted snapshots to
 * caller-defined result values. Listener streams stay open until disposed, when the Firestore
 * registration is removed, while fetch streams emit one snapshot and then complete. The write
 * helpers branch on FirebaseLocation: LOCAL completes as soon as the write call returns without
 * throwing, and REMOTE waits for the returned Task to succeed or fail. The two mapping helpers
 * emit a loading value first and turn any upstream error into a final error value.
 */
@file:JvmName("RxFirestore")

package com.zentaza.doctalk.common.extensions.rx

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.WriteBatch
import io.reactivex.Completable
import io.reactivex.Observable

fun Query.snapshotListener(): Observable<QuerySnapshot> = Observable.create {
    // Each snapshot event is emitted with onNext, and the first exception ends the stream with
    // onError.
    val listener = addSnapshotListener(EventListener { querySnapshot, firebaseFirestoreException ->
        if (firebaseFirestoreException == null) {
            it.onNext(querySnapshot)
        } else {
            it.onError(firebaseFirestoreException)
        }
    })

    // Disposing the subscription removes the Firestore listener, so events stop reaching an
    // emitter that nobody observes.
    it.setCancellable { listener.remove() }
}

fun Query.fetch(): Observable<QuerySnapshot> = Observable.create {
    get()
            .addOnSuccessListener { documents ->
                it.onNext(documents)
                // The query result arrives once, so the stream completes right after it and
                // downstream operators that wait for completion can finish.
                it.onComplete()
            }
            .addOnFailureListener { e ->
                it.onError(e)
            }
}

fun CollectionReference.saveDocument(any: Any, inLocation: FirebaseLocation = FirebaseLocation.LOCAL): Completable =
        Completable.create { subscriber ->
            when(inLocation) {
                FirebaseLocation.LOCAL -> try {
                    // The Task returned by add is ignored, so completion signals only that the
                    // write was issued. Only an exception thrown synchronously by add reaches
                    // onError, and a later server-side failure is never reported here.
                    this.add(any)
                    subscriber.onComplete()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
                FirebaseLocation.REMOTE -> this.add(any)
                        .addOnSuccessListener {
                            subscriber.onComplete()
                        }
                        .addOnFailureListener { e ->
                            subscriber.onError(e)
                        }
            }
}

fun WriteBatch.commit(inLocation: FirebaseLocation = FirebaseLocation.LOCAL): Completable =
        Completable.create { subscriber ->
            when(inLocation) {
                FirebaseLocation.LOCAL -> try {
                    // Same as the LOCAL branch of saveDocument: the Task is ignored and only a
                    // synchronous throw becomes onError.
                    this.commit()
                    subscriber.onComplete()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
                FirebaseLocation.REMOTE -> this.commit()
                        .addOnSuccessListener {
                            subscriber.onComplete()
                        }
                        .addOnFailureListener { e ->
                            subscriber.onError(e)
                        }
            }
}

fun DocumentReference.updateDocument(map : Map<String, Any>, inLocation: FirebaseLocation = FirebaseLocation.LOCAL): Completable =
        Completable.create { subscriber ->
            when(inLocation) {
                FirebaseLocation.LOCAL -> try {
                    this.update(map)
                    subscriber.onComplete()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
                FirebaseLocation.REMOTE -> this.update(map)
                        .addOnSuccessListener {
                            subscriber.onComplete()
                        }
                        .addOnFailureListener { e ->
                            subscriber.onError(e)
                        }
            }
        }


fun DocumentReference.fetch(): Observable<DocumentSnapshot> = Observable.create {
    get()
            .addOnSuccessListener { document ->
                it.onNext(document)
                it.onComplete()
            }
            .addOnFailureListener { e ->
                it.onError(e)
            }
}

fun DocumentReference.snapshotListener(): Observable<DocumentSnapshot> = Observable.create {
    val listener = addSnapshotListener(EventListener { documentSnapshot, firebaseFirestoreException ->
        if (documentSnapshot != null) {
            it.onNext(documentSnapshot)
        } else {
            it.onError(firebaseFirestoreException)
        }
    })

    it.setCancellable { listener.remove() }
}

/**
 * Example: a source that emits one snapshot whose exists() is false produces loading and then
 * notFound. An upstream error produces error(throwable) as the last item, and the stream then
 * completes instead of failing.
 */
fun <I : DocumentSnapshot, O> Observable<I>.mapDocumentToGetResult(
        found : (I) -> O,
        loading : O,
        notFound : O,
        error : (Throwable) -> O
): Observable<O> = this
        .map { if(it.exists()) found(it) else notFound }
        .startWith(loading)
        .logIfError()
        .onErrorReturn { error(it) }

/**
 * An empty query result maps to notFound, and any non-empty result is passed to found.
 */
fun <I : QuerySnapshot, O> Observable<I>.mapQueryToGetResult(
        found : (I) -> O,
        loading : O,
        notFound : O,
        error : (Throwable) -> O
): Observable<O> = this
        .map { if(it.isEmpty) notFound else found(it) }
        .startWith(loading)
        .logIfError()
        .onErrorReturn { error(it) }
