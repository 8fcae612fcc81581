/*
 * Lists every state the broadcast message screen can be drawn in. The hierarchy is sealed, so a
 * `when` over it can cover each case without an else branch, and object states carry no data.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

sealed class BroadcastMessageUiState {
    object InitialState : BroadcastMessageUiState()

    /**
     * Carries both whether sending is allowed and the current attachment, so one state updates the
     * send button and the file row together.
     */
    data class InputChanged constructor(
        val isSendButtonEnabled: Boolean,
        val attachedFileModel: AttachedFileModel
    ) : BroadcastMessageUiState()

    data class Loading(val message: String = "Loading...") : BroadcastMessageUiState()

    data class GetQuotesSuccess constructor(val quotesList: List<BroadcastQuoteModel>) : BroadcastMessageUiState()

    object BroadcastQuotesNotFound : BroadcastMessageUiState()

    data class Error constructor(val message: String?) : BroadcastMessageUiState()

    object FileUploadSuccess : BroadcastMessageUiState()

    data class FileUploadError constructor(val message: String?) : BroadcastMessageUiState()

    object SendBroadcastSuccess : BroadcastMessageUiState()

    data class FileDetached constructor(val attachedFileModel: AttachedFileModel) : BroadcastMessageUiState()

    data class GetDoctorSubscribersFound constructor(val count: Long) : BroadcastMessageUiState()
}
