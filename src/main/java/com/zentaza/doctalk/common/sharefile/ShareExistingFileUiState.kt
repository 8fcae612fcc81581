/*
 * States the activity reacts to; Error and Success close it, InitialState changes nothing.
 */
package com.zentaza.doctalk.common.sharefile

sealed class ShareExistingFileUiState {
    object InitialState : ShareExistingFileUiState()
    object Loading : ShareExistingFileUiState()
    class Error(val message: String?) : ShareExistingFileUiState()
    object Success : ShareExistingFileUiState()
}
