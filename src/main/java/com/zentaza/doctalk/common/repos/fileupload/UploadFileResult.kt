/*
 * Sealed set of upload outcomes: progress updates, success, error, or a raw Firebase Storage task
 * snapshot.
 */
package com.zentaza.doctalk.common.repos.fileupload

import com.zentaza.doctalk.common.core.Result
import com.google.firebase.storage.UploadTask

sealed class UploadFileResult : Result() {
    /**
     * progressPercentage is a var, so a holder can update it in place.
     */
    class InProgress(var progressPercentage: Double) : UploadFileResult()
    class Success(val message: String? = null) : UploadFileResult()
    class Error(var message: String?) : UploadFileResult()
    class UploadFileIntermediaryResult(val taskSnapshot: UploadTask.TaskSnapshot) : UploadFileResult()
}
