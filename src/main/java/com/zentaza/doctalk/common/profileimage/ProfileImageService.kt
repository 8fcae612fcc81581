/*
 * Compresses the image at a local path, uploads its bytes to Firebase Storage under the profile
 * pictures location for the uid, and turns each upload snapshot into a result. Snapshots that are
 * still running become Progress percentages. The first Success ends the stream and triggers a
 * write of the server timestamp to the user's profile in the Realtime Database, and Success is
 * only emitted after that write. An error at any step becomes a single Failure carrying its
 * message, so subscribers never receive an error signal.
 */
package com.zentaza.doctalk.common.profileimage

import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.firebase.StorageLocation
import com.zentaza.doctalk.common.helpers.ImageUtils
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.zentaza.doctalk.common.rx.StorageAPI
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import rx.Observable

class ProfileImageService : ProfileImageServiceType {

    override fun uploadImage(userType: UserType, imagePath: String, uid: String): Observable<UploadProfileImageResult> {

        // Get a reference to store file at <profile pictures>/<uid>/original
        val storage = FirebaseStorage.getInstance()
        // The retry limit is set on the instance returned by getInstance, so other uploads through
        // that instance also get it.
        storage.maxUploadRetryTimeMillis = 5000
        val profileImageStorageReference = storage.reference
                .child(StorageLocation.PROFILE_PICTURES.simpleName)
                .child(uid)
                .child("original")

        //Compress image file
        val profileImageStream = ImageUtils.compressImage(imagePath)

        // Each upload snapshot becomes a Progress or a Success. The first Success (at 100% or when
        // the task completes) ends the stream, so it comes once.
        return StorageAPI.putBytes(profileImageStorageReference, profileImageStream.toByteArray())
                .flatMap { uploadTask: UploadTask.TaskSnapshot ->
                    if (uploadTask.task.isComplete) {
                        Observable.just(UploadProfileImageResult.Success as UploadProfileImageResult)
                    } else {
                        // For example, 512 of 2048 bytes gives 0.25, which becomes 25. A zero
                        // total gives NaN, and toInt turns NaN into 0.
                        val progress = uploadTask.bytesTransferred.toDouble() / uploadTask.totalByteCount
                        // toInt truncates, so 99.9% reports 99. Only a full 100 counts as done
                        // below.
                        val progressInInt = (100 * progress).toInt()

                        if (progressInInt == 100) {
                            Observable.just(UploadProfileImageResult.Success as UploadProfileImageResult)
                        } else {
                            Observable.just(UploadProfileImageResult.Progress(progressInInt) as UploadProfileImageResult)
                        }
                    }
                }
                .takeUntil { it is UploadProfileImageResult.Success }
                .flatMap { uploadResult ->
                    if (uploadResult is UploadProfileImageResult.Success) {
                        // The Success writes the timestamp, and only then is it passed on.
                        updateProfileImageLastUpdatedOn(userType, uid)
                    } else {
                        Observable.just(uploadResult)
                    }
                }
                .onErrorReturn { t -> UploadProfileImageResult.Failure(t.message) }
    }

    /**
     * Writes to <lowercased enum name>Profiles/<uid>/profileImageLastUpdatedOn.
     * UploadProfileImageResult.Success is emitted only once the completable finishes. If the
     * completable errors, the error reaches onErrorReturn in uploadImage and becomes a Failure.
     */
    private fun updateProfileImageLastUpdatedOn(userType: UserType, uid: String): Observable<UploadProfileImageResult> {
        val profileImageLastUpdatedOn = FirebaseDatabase.getInstance()
                .reference
                .child("${userType.name.toLowerCase()}Profiles")
                .child(uid)
                .child("profileImageLastUpdatedOn")

        // This is a placeholder that the database server replaces with its own time when it stores
        // the value.
        val timestamp = ServerValue.TIMESTAMP

        val updateTimestampCompletable = DatabaseAPI.setValueLocal(profileImageLastUpdatedOn, timestamp)

        return updateTimestampCompletable.andThen(Observable.just(UploadProfileImageResult.Success as UploadProfileImageResult))
    }
}
