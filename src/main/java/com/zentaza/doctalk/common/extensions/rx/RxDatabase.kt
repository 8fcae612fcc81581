/*
 * Bridges the Realtime Database's listener and write callbacks into RxJava. A read keeps a value
 * listener until dispose or error, and a cancelled read becomes an exception chosen from the
 * error's code. A write is a Completable whose completion point depends on FirebaseLocation.
 */
package com.zentaza.doctalk.common.extensions.rx

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.zentaza.doctalk.common.exceptions.FirebaseExpiredTokenException
import com.zentaza.doctalk.common.exceptions.FirebaseGeneralException
import com.zentaza.doctalk.common.exceptions.FirebaseInvalidTokenException
import com.zentaza.doctalk.common.exceptions.FirebaseNetworkErrorException
import com.zentaza.doctalk.common.exceptions.FirebasePermissionDeniedException
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The exception for a cancelled Realtime Database read: its class tells the kind of error, its
 * message where it happened, and its stack trace where the read was asked for.
 */
@JvmName("createExceptionOf")
fun DatabaseError.createException(stackTrace: Array<StackTraceElement>, path: String): Exception =
        createException(this, stackTrace, path)

/**
 * Example: a PERMISSION_DENIED error gives FirebasePermissionDeniedException, while codes not
 * listed here, such as a disconnect, give FirebaseGeneralException.
 */
fun createException(error: DatabaseError, stackTrace: Array<StackTraceElement>, path: String): Exception {
    val message = "${error.message} at $path"
    return when (error.code) {
        DatabaseError.EXPIRED_TOKEN -> FirebaseExpiredTokenException(message, stackTrace)
        DatabaseError.INVALID_TOKEN -> FirebaseInvalidTokenException(message, stackTrace)
        DatabaseError.NETWORK_ERROR -> FirebaseNetworkErrorException(message, stackTrace)
        DatabaseError.PERMISSION_DENIED -> FirebasePermissionDeniedException(message, stackTrace)
        else -> FirebaseGeneralException(message, stackTrace)
    }
}

/**
 * Never completes on its own: emits the value now and after every change until disposed.
 */
fun Query.snapshotListener(): Observable<DataSnapshot> = Observable.create { emitter ->
    val callerStackTrace = Thread.currentThread().stackTrace
    // The stack trace is captured at subscribe time because onCancelled later runs on the main
    // thread, with a trace that shows nothing of the caller.
    val listener = addValueEventListener(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            emitter.onNext(dataSnapshot)
        }

        override fun onCancelled(error: DatabaseError) {
            emitter.onError(createException(error, callerStackTrace, ref.toString()))
        }
    })
    // Runs on dispose and also after onError, so the listener never outlives the Observable.
    emitter.setCancellable { removeEventListener(listener) }
}

/**
 * LOCAL completes once the value is handed to the database; REMOTE once the server has taken it.
 */
fun DatabaseReference.saveValue(value: Any?, inLocation: FirebaseLocation = FirebaseLocation.LOCAL): Completable =
        Completable.create { emitter ->
            when (inLocation) {
                FirebaseLocation.LOCAL -> try {
                    // The returned Task is ignored; only exceptions thrown at once, such as for a
                    // value the database cannot store, reach onError.
                    setValue(value)
                    emitter.onComplete()
                } catch (e: Exception) {
                    emitter.onError(e)
                }
                // Completes only when the write's Task succeeds, so while offline this stays
                // pending until the server confirms it.
                FirebaseLocation.REMOTE -> setValue(value)
                        .addOnSuccessListener { emitter.onComplete() }
                        .addOnFailureListener { emitter.onError(it) }
            }
        }
