/*
 * Lists the outcomes an upload stream emits: completion, a whole-number percentage, or failure
 * with an optional message.
 */
package com.zentaza.doctalk.common.profileimage

sealed class UploadProfileImageResult {

    object Success: UploadProfileImageResult()
    class Progress(var status: Int): UploadProfileImageResult()
    class Failure(var message: String?): UploadProfileImageResult()
}
