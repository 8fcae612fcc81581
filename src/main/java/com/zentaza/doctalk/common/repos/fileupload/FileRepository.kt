/*
 * Uploads a patient's prescription or report file to Firebase Storage, then records it in the
 * Realtime Database, reporting each stage as an RxJava stream. saveFile reserves a push key and
 * starts the upload when the stream is subscribed. It emits progress values from the task
 * listeners. Once storage succeeds, it hands the snapshot to one multi-path database update, which
 * also writes a chat message when the file is shared in a conversation. The upload task and its
 * storage reference are fields set during subscription. cancelFileUpload and the record builders
 * therefore act on the most recently started upload and need a saveFile subscription to have run
 * first.
 */
package com.zentaza.doctalk.common.repos.fileupload

import android.net.Uri
import com.zentaza.doctalk.common.analytics.AnalyticsManager
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.extensions.toEpochMilli
import com.zentaza.doctalk.common.fileupload.FileCategory
import com.zentaza.doctalk.common.fileupload.FileOrigin
import com.zentaza.doctalk.common.fileupload.FileSource
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.firebase.StorageLocation
import com.zentaza.doctalk.common.helpers.ImageUtils
import com.zentaza.doctalk.common.models.Message
import com.zentaza.doctalk.common.models.Prescription
import com.zentaza.doctalk.common.models.Report
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import java.io.File

/**
 * An instance serves one patient: patientUid is built into every storage path, database path and
 * analytics event, while the two references are the roots the upload and the batch write are made
 * against.
 */
class FileRepository(private val storageReference: StorageReference, private val databaseReference: DatabaseReference,
                     private val patientUid: String) {

    /**
     * Set each time a saveFile stream is subscribed, so a later upload replaces an earlier one;
     * before any upload it is uninitialized, which cancelFileUpload's catch turns into an Error
     * result.
     */
    private lateinit var uploadTask: UploadTask
    /**
     * Storage object of the current upload; the record and message builders store its path so the
     * database entry points at the stored file.
     */
    private lateinit var fileStorageReference: StorageReference

    fun saveFile(addFileAction: UploadFileAction): Observable<UploadFileResult> {
        val fileUid: String
        // The push key is generated locally and serves as storage object name, metadata fileUid
        // and database child key, tying all three together; it is chosen once per saveFile call,
        // so resubscribing the returned stream reuses the same key.
        if (addFileAction.fileCategory == FileCategory.PRESCRIPTION) {
            fileUid = FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_PRESCRIPTIONS.simpleName).child(patientUid)
                .push().key!!
        } else {
            fileUid = FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_REPORTS.simpleName).child(patientUid)
                .push().key!!
        }
        // Metadata is built eagerly, before subscription, from the action and the reserved key.
        val metaData = createStorageMetadata(addFileAction, fileUid)
        // Nothing uploads until the stream is subscribed; the storage path is the category folder,
        // then the patient uid, then the file uid.
        return Observable.create(ObservableOnSubscribe<UploadFileResult> { subscriber ->
            if (addFileAction.fileCategory == FileCategory.PRESCRIPTION) {
                fileStorageReference = storageReference.child(StorageLocation.PRESCRIPTIONS.simpleName)
                    .child(patientUid)
                    .child(fileUid)
                // PDFs are uploaded as the original file; any other source is treated as an image
                // and compressed to bytes before upload.
                if (FileSource.PDF == addFileAction.fileSource) {
                    uploadTask = fileStorageReference.putFile(Uri.fromFile(addFileAction.file), metaData)
                } else {
                    uploadTask = fileStorageReference.putBytes(ImageUtils.compressImage(addFileAction.file.absolutePath).toByteArray(), metaData)
                }
            } else {
                fileStorageReference = storageReference.child(StorageLocation.REPORTS.simpleName)
                    .child(patientUid)
                    .child(fileUid)
                if (FileSource.PDF == addFileAction.fileSource) {
                    uploadTask = fileStorageReference.putFile(Uri.fromFile(addFileAction.file), metaData)
                } else {
                    uploadTask = fileStorageReference.putBytes(ImageUtils.compressImage(addFileAction.file.absolutePath).toByteArray(), metaData)
                }
            }
            // From here the task listeners drive the emitter: progress values, then an
            // intermediary result on success, or an error.
            attachListenersToUploadTask(addFileAction, uploadTask, subscriber)
        }).flatMap {
            // Only the storage-success result is swapped for the database write, so subscribers
            // see progress values followed by the Success or Error from saveFileDetailsObservable
            // rather than the raw snapshot.
            if (it is UploadFileResult.UploadFileIntermediaryResult) {
                saveFileDetailsObservable(addFileAction, it.taskSnapshot, fileUid)
            } else {
                Observable.just(it)
            }
        }
    }

    /**
     * Cancels whichever upload task the last saveFile subscription created; that task's failure
     * listener then receives an ERROR_CANCELED StorageException and emits its own Error on the
     * upload stream.
     */
    fun cancelFileUpload(): Observable<CancelFileUploadResult> {
        return Observable.create(ObservableOnSubscribe<CancelFileUploadResult> { subscriber ->
            try {
                if (!uploadTask.isCanceled) {
                    uploadTask.cancel()
                    subscriber.onNext(CancelFileUploadResult.Success)
                    subscriber.onComplete()
                }
            } catch (exception: Exception) {
                // Any exception, including reading uploadTask before an upload was started, is
                // logged and delivered as an Error value rather than an onError signal.
                ErrorLogger.client.logCrash(exception)
                subscriber.onNext(CancelFileUploadResult.Error(exception.message))
                subscriber.onComplete()
            }
        })
    }

    /**
     * Collects every write into one map so updateChildren applies them as a single atomic
     * multi-path update: the file record and chat entries either all land or none do.
     */
    private fun saveFileDetailsObservable(action: UploadFileAction, uploadTaskResult: UploadTask.TaskSnapshot, fileUid: String): Observable<UploadFileResult> {
        val doctorUid = action.doctorUid
        val fileCategory = action.fileCategory.simpleName.toLowerCase()
        val batchUpdates = HashMap<String, Any>()
        // The file record goes under the same branch the push key was taken from, keyed by that
        // key.
        if (action.fileCategory == FileCategory.PRESCRIPTION) {
            batchUpdates["/patientPrescriptions/$patientUid/$fileUid"] = createPrescription(action, uploadTaskResult)
        } else {
            batchUpdates["/patientReports/$patientUid/$fileUid"] = createReport(action, uploadTaskResult)
        }

        // A doctor upload posts a chat message and refreshes the doctor's chat summary; a patient
        // upload does so only when it came from messages, updating the patient's chat summary
        // instead; any other patient upload writes just the file record.
        if (action.uploadedBy == "doctor") {
            // The message key reuses fileUid, and the conversation key joins the doctor uid and
            // the patient uid with a pipe.
            batchUpdates["/messages/$doctorUid|$patientUid/$fileUid"] = createMessage(action, fileUid)
            batchUpdates["/doctorChats/$doctorUid/$patientUid/lastMessageSentBy"] = action.uploadedBy
            batchUpdates["/doctorChats/$doctorUid/$patientUid/lastMessageType"] = fileCategory
            batchUpdates["/doctorChats/$doctorUid/$patientUid/lastMessageText"] = "Shared a $fileCategory."
            // ServerValue.TIMESTAMP is replaced by the server's clock at write time, so ordering
            // does not depend on the device clock.
            batchUpdates["/doctorChats/$doctorUid/$patientUid/lastMessageCreatedAt"] = ServerValue.TIMESTAMP
        } else if (action.origin == FileOrigin.MESSAGES) {
            batchUpdates["/messages/$doctorUid|$patientUid/$fileUid"] = createMessage(action, fileUid)
            batchUpdates["/patientChats/$patientUid/$doctorUid/lastMessageSentBy"] = action.uploadedBy
            batchUpdates["/patientChats/$patientUid/$doctorUid/lastMessageType"] = fileCategory
            batchUpdates["/patientChats/$patientUid/$doctorUid/lastMessageText"] = "Shared a $fileCategory."
            batchUpdates["/patientChats/$patientUid/$doctorUid/lastMessageCreatedAt"] = ServerValue.TIMESTAMP
        }

        // A database failure is emitted as an Error value followed by completion, the same way
        // storage failures reach subscribers.
        return Observable.create(ObservableOnSubscribe<UploadFileResult> { emitter ->
            databaseReference.updateChildren(batchUpdates)
                .addOnSuccessListener {
                    emitter.onNext(UploadFileResult.Success())
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    emitter.onNext(UploadFileResult.Error(it.message))
                    emitter.onComplete()
                }
        })
    }

    /**
     * Reads fileStorageReference, so it is only meaningful after this action's upload has started;
     * the message stores the storage path rather than a download URL.
     */
    private fun createMessage(action: UploadFileAction, fileUid: String): Message {
        val message = Message(action.name, action.fileCategory.simpleName.toLowerCase(), 0, action.uploadedBy,
            false, fileStorageReference.path)
        message.fileUid = fileUid
        message.mimeType = action.mimeType
        // Notifications are switched off for file messages created here.
        message.isShouldSendNotification = false
        return message
    }

    /**
     * Download URL and content type come from the finished task snapshot and may be null; fileDate
     * becomes midnight-UTC milliseconds through toTimestamp.
     */
    private fun createReport(action: UploadFileAction, uploadTaskResult: UploadTask.TaskSnapshot): Report {
        return Report(action.name, action.description, 0, 0,
            fileStorageReference.path, uploadTaskResult.downloadUrl?.toString(),
            uploadTaskResult.metadata?.contentType, action.uploadedBy, action.origin.simpleName,
            toTimestamp(action.fileDate))
    }

    private fun createPrescription(action: UploadFileAction, uploadTaskResult: UploadTask.TaskSnapshot): Prescription {
        return Prescription(action.description, 0, 0, fileStorageReference.path,
            uploadTaskResult.downloadUrl?.toString(), uploadTaskResult.metadata?.contentType,
            action.name, action.uploadedBy, action.origin.simpleName, toTimestamp(action.fileDate))
    }

    /**
     * The custom metadata mirrors the database record fields, so a stored object can be matched to
     * its record through fileUid.
     */
    private fun createStorageMetadata(addFileAction: UploadFileAction, fileUid: String): StorageMetadata {
        val metaDataBuilder = StorageMetadata.Builder()
            .setContentType(addFileAction.mimeType)
            .setCustomMetadata(FILE_NAME, addFileAction.name)
            .setCustomMetadata(FILE_DESCRIPTION, addFileAction.description)
            .setCustomMetadata(FILE_ORIGIN, addFileAction.origin.simpleName)
            .setCustomMetadata(FILE_UPLOADED_BY, addFileAction.uploadedBy)
            .setCustomMetadata(FILE_UID, fileUid)
            .setCustomMetadata(FILE_TIMESTAMP, toTimestamp(addFileAction.fileDate).toString())

        // The doctor uid is attached only when present, so uploads without a doctor carry no such
        // key.
        if (addFileAction.doctorUid != null) {
            metaDataBuilder.setCustomMetadata(FILE_DOCTOR_UID, addFileAction.doctorUid)
        }

        return metaDataBuilder.build()
    }

    /**
     * Takes the start of that day in UTC, in epoch milliseconds, regardless of the device's zone;
     * each following day adds 86,400,000.
     */
    private fun toTimestamp(fileDate: LocalDate): Long {
        return fileDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    }

    private fun attachListenersToUploadTask(
        addFileAction: UploadFileAction, uploadTask: UploadTask,
        subscriber: ObservableEmitter<UploadFileResult>
    ) {
        // Progress may fire repeatedly before the task ends in success or failure, and each
        // terminal branch below completes or errors the emitter.
        uploadTask
            .addOnProgressListener { taskSnapshot ->
                val progress = taskSnapshot?.let { (100.0 * taskSnapshot.bytesTransferred.toDouble()) /
                        taskSnapshot.totalByteCount } ?: 0.0

                // Progress is a percentage: 512 of 2,048 bytes transferred gives 25.0, and a null
                // snapshot gives 0.0.
                subscriber.onNext(UploadFileResult.InProgress(progress))
            }
            .addOnSuccessListener {
                // The snapshot is passed on as an intermediary result for saveFile's flatMap to
                // turn into the database write.
                subscriber.onNext(UploadFileResult.UploadFileIntermediaryResult(it))
                subscriber.onComplete()
            }
            .addOnFailureListener {
                if (it is StorageException) {
                    var errorMessage = it.message

                    // An exceeded retry limit means the connection was too poor to finish the upload.
                    when (it.errorCode) {
                        StorageException.ERROR_RETRY_LIMIT_EXCEEDED -> {
                            errorMessage = UPLOAD_TIMEOUT_ERROR_MESSAGE
                            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.FILE_UPLOAD_TIMEOUT_EXCEEDED,
                                                             mapOf("origin" to addFileAction.fileCategory.simpleName,
                                                                   "patientUid" to patientUid))
                        }
                        // A cancellation is not logged to analytics, but it still reaches
                        // subscribers as an Error carrying the exception's message.
                        StorageException.ERROR_CANCELED -> { /* noop */ }
                        else -> logFileUploadError(addFileAction)
                    }
                    subscriber.onNext(UploadFileResult.Error(errorMessage))
                    subscriber.onComplete()
                } else {
                    // Non-storage failures are logged and end the stream with onError, unlike
                    // storage failures, which arrive as Error values.
                    logFileUploadError(addFileAction)
                    subscriber.onError(it)
                }
            }
    }

    /**
     * Logs only when the action has a doctor uid; uploads without one produce no event.
     */
    private fun logFileUploadError(addFileAction: UploadFileAction) {
        addFileAction.doctorUid?.let {
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.FILE_UPLOAD_ERROR,
                                             mapOf("origin" to addFileAction.fileCategory.simpleName,
                                                   "patientUid" to patientUid,
                                                   "description" to addFileAction.description,
                                                   "doctorUid" to it,
                                                   "fileSizeMb" to sizeInMb(addFileAction.file).toString(),
                                                   "timestamp" to LocalDateTime.now().toEpochMilli()))
        }
    }

    /**
     * Divides bytes by 1,048,576 (2^20), so 3,145,728 bytes gives 3.0.
     */
    private fun sizeInMb(file: File) = file.length() / 1048576.0

    /**
     * Keys for the custom storage metadata, plus the message shown when upload retries run out.
     */
    companion object {
        private const val FILE_NAME = "name"
        private const val FILE_DESCRIPTION = "description"
        private const val FILE_ORIGIN = "origin"
        private const val FILE_UPLOADED_BY = "uploadedBy"
        private const val FILE_UID = "fileUid"
        private const val FILE_TIMESTAMP = "timestamp"
        private const val FILE_DOCTOR_UID = "doctorUid"
        private const val UPLOAD_TIMEOUT_ERROR_MESSAGE = "Please connect to the internet to proceed"
    }
}
