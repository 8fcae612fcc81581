/*
 * Result of canceling an upload: success, or an error with an optional message.
 */
package com.zentaza.doctalk.common.repos.fileupload

import com.zentaza.doctalk.common.core.Result

sealed class CancelFileUploadResult : Result() {
    object Success : CancelFileUploadResult()
    class Error(var message: String?) : CancelFileUploadResult()
}
