/*
 * Lists every screen state of the add-file form; each failure and outcome state carries the text
 * the screen shows.
 */
package com.zentaza.doctalk.common.fileupload

sealed class AddFileUiState {
    object InitialState : AddFileUiState()
    /**
     * Null when the failure had no message.
     */
    class Error(val message: String?) : AddFileUiState()
    class InvalidInfo(val message: String) : AddFileUiState()
    class InvalidDate(val message: String) : AddFileUiState()
    class FileNotSelected(val message: String) : AddFileUiState()
    /** progress in percent, 0 to 100. */
    class FileUploadInProgress(val progress: Double) : AddFileUiState()
    class FileUploadCancelled(val message: String) : AddFileUiState()
    class FileUploadCancelledError(val message: String) : AddFileUiState()
    class FileUploadSuccess(val message: String) : AddFileUiState()
}
