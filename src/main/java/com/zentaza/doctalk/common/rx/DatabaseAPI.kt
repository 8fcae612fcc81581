/*
 * Wraps Firebase Realtime Database listeners and writes in RxJava 1 Observable.create blocks, so
 * callers subscribe instead of managing listeners themselves. Each read builds its listener inside
 * the subscribe block, registers a cancellation that removes it, and only then attaches it to the
 * query, so every subscription owns exactly one listener. Child events from all four callbacks
 * pass through one local emit function, which drops the types the caller did not ask for. Writes
 * either run inside a Completable action or, through finished, turn the returned Task into a
 * single item. All streams buffer items the downstream has not yet requested.
 */
package com.zentaza.doctalk.common.rx

import com.google.android.gms.tasks.Task
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.zentaza.doctalk.common.firebase.FirebaseChildEvent
import com.zentaza.doctalk.common.firebase.FirebaseChildEvent.EventType
import rx.Completable
import rx.Emitter
import rx.Observable

/**
 * Realtime Database reads and writes as RxJava 1 streams.
 *
 * Reads: a listener is added on subscription and removed on unsubscription; a cancelled listener
 * gives onError.
 * Writes: the Local forms complete as soon as the write is handed to the database (only an error
 * thrown at once reaches onError); the Remote forms emit the finished Task, successful or not,
 * then complete.
 */
object DatabaseAPI {

    /** The query's value now and after every change. */
    fun observeValueEvent(query: Query): Observable<DataSnapshot> = Observable.create({ emitter ->
        val listener = valueListener(emitter, false)
        // The cancellation is set before the listener is added, so an unsubscribe at any later
        // point detaches it. Two subscriptions to the same Observable add two separate listeners.
        emitter.setCancellation { query.removeEventListener(listener) }
        query.addValueEventListener(listener)
    }, Emitter.BackpressureMode.BUFFER)

    /** The query's value once, then completes. */
    fun observeSingleValue(query: Query): Observable<DataSnapshot> = Observable.create({ emitter ->
        val listener = valueListener(emitter, true)
        // If the subscriber leaves before the snapshot arrives, removing the listener keeps that
        // snapshot from being delivered.
        emitter.setCancellation { query.removeEventListener(listener) }
        query.addListenerForSingleValueEvent(listener)
    }, Emitter.BackpressureMode.BUFFER)

    /**
     * Each of these four attaches a full ChildEventListener and keeps only its one type. For
     * example, observeChildMoved still receives added callbacks, but emit discards them.
     */
    fun observeChildAdded(query: Query) = observeChildEvents(query, EventType.ADDED)

    fun observeChildChanged(query: Query) = observeChildEvents(query, EventType.CHANGED)

    fun observeChildRemoved(query: Query) = observeChildEvents(query, EventType.REMOVED)

    fun observeChildMoved(query: Query) = observeChildEvents(query, EventType.MOVED)

    /** Every child event of the query, tagged with its type. */
    fun observeChildEvent(query: Query) = observeChildEvents(query, *EventType.values())

    /**
     * Completable.fromAction runs the write on each subscription, so subscribing twice writes
     * twice. A null value writes null, which the Firebase client treats as removing the node.
     */
    fun setValueLocal(ref: DatabaseReference, value: Any?): Completable = Completable.fromAction { ref.setValue(value) }

    /**
     * The write is passed as a lambda, so it starts only on subscription and not when the
     * Observable is built.
     */
    fun setValueRemote(ref: DatabaseReference, value: Any?): Observable<Task<Void>> = finished { ref.setValue(value) }

    fun removeValueLocal(ref: DatabaseReference): Completable = Completable.fromAction { ref.removeValue() }

    fun removeValueRemote(ref: DatabaseReference): Observable<Task<Void>> = finished { ref.removeValue() }

    /**
     * updateChildren writes only the given keys and leaves the node's other children as they are.
     * Keys may be paths such as "a/b".
     */
    fun updateChildrenLocal(ref: DatabaseReference, map: Map<String, Any?>): Completable =
            Completable.fromAction { ref.updateChildren(map) }

    fun updateChildrenRemote(ref: DatabaseReference, map: Map<String, Any?>): Observable<Task<Void>> =
            finished { ref.updateChildren(map) }

    /** Writes the value under a new push key. */
    fun pushAndSetValueLocal(ref: DatabaseReference, value: Any): Completable = Completable.fromAction { ref.push().setValue(value) }

    /**
     * push() makes a fresh child key on every call, so each subscription writes under a new child.
     */
    fun pushAndSetValueRemote(ref: DatabaseReference, value: Any): Observable<Task<Void>> = finished { ref.push().setValue(value) }

    /**
     * Both value reads share this listener; once decides whether the first snapshot also ends the
     * stream.
     */
    private fun valueListener(emitter: Emitter<DataSnapshot>, once: Boolean) = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            emitter.onNext(dataSnapshot)
            // With once set, the first snapshot completes the stream. For observeValueEvent the
            // stream stays open until it is unsubscribed or cancelled.
            if (once) emitter.onCompleted()
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // Cancellation happens, for example, when security rules deny the read. toException
            // turns the DatabaseError into a Throwable for onError.
            emitter.onError(databaseError.toException())
        }
    }

    /**
     * types is a vararg so that observeChildEvent can pass every EventType at once. An empty types
     * list would emit nothing.
     */
    private fun observeChildEvents(query: Query, vararg types: EventType): Observable<FirebaseChildEvent> =
            Observable.create({ emitter ->
                fun emit(snapshot: DataSnapshot, type: EventType, previousChildName: String?) {
                    // The membership test runs on each callback, because the listener itself
                    // always hears every child event.
                    if (type in types) emitter.onNext(FirebaseChildEvent(snapshot, type, previousChildName))
                }

                val listener = object : ChildEventListener {
                    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) =
                            emit(dataSnapshot, EventType.ADDED, previousChildName)

                    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) =
                            emit(dataSnapshot, EventType.CHANGED, previousChildName)

                    // The removed callback carries no previous sibling, so null is passed as
                    // previousChildName.
                    override fun onChildRemoved(dataSnapshot: DataSnapshot) =
                            emit(dataSnapshot, EventType.REMOVED, null)

                    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) =
                            emit(dataSnapshot, EventType.MOVED, previousChildName)

                    override fun onCancelled(databaseError: DatabaseError) {
                        emitter.onError(databaseError.toException())
                    }
                }
                // As with the value reads, the cancellation is set first, so unsubscribing always
                // removes this listener.
                emitter.setCancellation { query.removeEventListener(listener) }
                query.addChildEventListener(listener)
            }, Emitter.BackpressureMode.BUFFER)

    /** Starts the write on subscription and emits its Task once finished. */
    private fun finished(write: () -> Task<Void>): Observable<Task<Void>> = Observable.create({ emitter ->
        write().addOnCompleteListener { task ->
            emitter.onNext(task)
            // The stream gives exactly one item, then completes. Without an executor argument,
            // addOnCompleteListener runs this on the main thread.
            emitter.onCompleted()
        }
    }, Emitter.BackpressureMode.BUFFER)
}
