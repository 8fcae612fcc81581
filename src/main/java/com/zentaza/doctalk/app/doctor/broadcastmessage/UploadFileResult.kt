/*
 * Upload outcomes: a progress percentage, the storage path on success, or the throwable on
 * failure. The progress and error fields are mutable vars.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Result

sealed class UploadFileResult : Result() {

    class InProgress(
            var progressPercentage: Double
    ) : UploadFileResult()

    class Success(
            val fileStoragePath: String
    ) : UploadFileResult()

    class Error(
            var throwable: Throwable
    ) : UploadFileResult()

}
