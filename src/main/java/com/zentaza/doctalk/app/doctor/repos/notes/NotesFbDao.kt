/*
 * Reads and writes one doctor's typed notes for one patient at the Firebase Realtime Database path
 * branch/doctorUid/patientUid, returning each as an RxJava stream of sealed result states. The
 * read keeps a value listener attached while subscribed, emitting InFlight and then Found or
 * NotFound on every change. The write emits InFlight, then Success. In both, errors are logged and
 * turned into an Error value, so the streams do not end with onError.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import com.zentaza.doctalk.common.extensions.rx.FirebaseLocation
import com.zentaza.doctalk.common.extensions.rx.createException
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.Completable
import io.reactivex.Observable

class NotesFbDao (private val databaseReference: DatabaseReference) : NotesDao {
    override fun getTextNotes(action: GetTextNotesAction): Observable<GetTextNotesResult> {
        val query: Query = databaseReference.child(FirebaseBranch.DOCTOR_TYPED_NOTES.simpleName).child(action.doctorUid).child(action.patientUid)
        return Observable.create<DataSnapshot> { emitter ->
                    // Captured at subscription so a cancelled read reports where it was requested
                    val callerStackTrace = Thread.currentThread().stackTrace
                    // The listener stays registered and fires again on each change, so this stream
                    // does not complete by itself.
                    val listener = query.ref.addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            emitter.onNext(dataSnapshot)
                        }

                        override fun onCancelled(error: DatabaseError) {
                            emitter.onError(createException(error, callerStackTrace, query.ref.toString()))
                        }
                    })
                    // Detaches the listener when the subscriber disposes; without it, updates
                    // would keep arriving after disposal.
                    emitter.setCancellable { query.removeEventListener(listener) }
                }
                .map { if (it.exists()) GetTextNotesResult.Found(it.getValue(String::class.java) ?: "") else GetTextNotesResult.NotFound }
                .startWith(GetTextNotesResult.InFlight)
                .logIfError()
                .onErrorReturn { GetTextNotesResult.Error(it) }
    }

    override fun saveTextNotes(action: SaveTextNotesAction): Observable<SaveTextNotesResult> {
        val reference = databaseReference.child(FirebaseBranch.DOCTOR_TYPED_NOTES.simpleName).child(action.doctorUid).child(action.patientUid)
        val notes = action.notes
        val inLocation = FirebaseLocation.LOCAL
        return Completable.create { emitter ->
                    when (inLocation) {
                        // LOCAL completes as soon as setValue returns, without waiting for the
                        // server to confirm the write; only a thrown exception becomes Error.
                        FirebaseLocation.LOCAL -> try {
                            reference.setValue(notes)
                            emitter.onComplete()
                        } catch (e: Exception) {
                            emitter.onError(e)
                        }
                        // REMOTE waits for the write task to report success or failure before
                        // completing.
                        FirebaseLocation.REMOTE -> reference.setValue(notes)
                                .addOnSuccessListener { emitter.onComplete() }
                                .addOnFailureListener { emitter.onError(it) }
                    }
                }
                .andThen(Observable.just(SaveTextNotesResult.Success as SaveTextNotesResult))
                .startWith(SaveTextNotesResult.InFlight)
                .logIfError()
                .onErrorReturn { SaveTextNotesResult.Error(it) }
    }
}
