/*
 * Reports whether cancelling a file upload worked, with an optional message on failure.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Result

sealed class CancelFileUploadResult : Result() {
    object Success : CancelFileUploadResult()
    class Error constructor(var message: String?) : CancelFileUploadResult()
}
