/*
 * Adapts Firebase Storage Task listeners into buffering Observables whose work begins only when
 * they are subscribed. Each method attaches its success and failure listeners to the Task the
 * reference returns and maps them onto onNext, onCompleted and onError.
 */
package com.zentaza.doctalk.common.rx

import android.app.Activity
import android.net.Uri
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import rx.Emitter
import rx.Observable

/**
 * Firebase Storage calls as RxJava 1 streams.
 */
object StorageAPI {

    /**
     * Uploads the bytes on subscription: emits a snapshot on every progress report and the final
     * one on success, then completes; a failure gives onError.
     */
    fun putBytes(ref: StorageReference, bytes: ByteArray): Observable<UploadTask.TaskSnapshot> =
            Observable.create({ emitter ->
                ref.putBytes(bytes)
                        .addOnProgressListener { emitter.onNext(it) }
                        .addOnSuccessListener {
                            // The success snapshot is emitted before completion, so a subscriber
                            // that keeps only the last item ends with the finished upload's
                            // snapshot.
                            emitter.onNext(it)
                            emitter.onCompleted()
                        }
                        .addOnFailureListener { emitter.onError(it) }
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * The file's download URL, then completes; the listeners live only as long as the activity.
     */
    fun getDownloadUrl(ref: StorageReference, activity: Activity): Observable<Uri> =
            Observable.create({ emitter ->
                ref.downloadUrl
                        .addOnSuccessListener(activity) {
                            // Listeners registered with an activity are removed when it stops. If
                            // the activity stops first, neither onNext nor onError is called, and
                            // the Observable stays open.
                            emitter.onNext(it)
                            emitter.onCompleted()
                        }
                        .addOnFailureListener(activity) { emitter.onError(it) }
            }, Emitter.BackpressureMode.BUFFER)
}
