/*
 * Wraps a Firebase Storage upload in an Observable, turning the task's progress, success and
 * failure callbacks into UploadFileResult values.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import android.net.Uri
import com.zentaza.doctalk.common.firebase.StorageLocation
import com.zentaza.doctalk.common.helpers.RandomUUIDGenerator
import com.google.firebase.storage.StorageReference
import io.reactivex.Observable

class FirebaseFileStore(private val storageReference: StorageReference) : FileStore {

    /**
     * Uploads to broadcastAttachments/<doctorUid>/<unique name>: InProgress per progress report,
     * then Success with the object's storage path, or Error. Disposing cancels the upload.
     */
    override fun uploadFile(uploadFileAction: UploadFileAction): Observable<UploadFileResult> {
        // Each upload gets a fresh random name under the doctor's folder, so it goes to its own
        // object rather than overwriting an earlier one.
        return Observable.create<UploadFileResult> { emitter ->
            val fileReference = storageReference
                .child(StorageLocation.BROADCAST_ATTACHMENTS.simpleName)
                .child(uploadFileAction.doctorUid)
                .child(RandomUUIDGenerator.INSTANCE.newUniqueIdentifier)
            val uploadTask = fileReference.putFile(Uri.fromFile(uploadFileAction.file))
            uploadTask
                .addOnProgressListener {
                    // Computed in doubles: 512 of 2048 bytes gives 25.0.
                    emitter.onNext(UploadFileResult.InProgress(100.0 * it.bytesTransferred / it.totalByteCount))
                }
                .addOnSuccessListener {
                    emitter.onNext(UploadFileResult.Success(fileReference.path))
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    // Failure is delivered as an Error value followed by completion, never through
                    // onError, so callers need no error handler.
                    emitter.onNext(UploadFileResult.Error(it))
                    emitter.onComplete()
                }
            emitter.setCancellable { uploadTask.cancel() }
        }
    }
}
