/*
 * The states a profile picture moves through: nothing asked yet, loading, then an error message or
 * a picture timestamp.
 */
package com.zentaza.doctalk.common.uielements

sealed class ProfilePictureUiState {

    object InitialUiState : ProfilePictureUiState()

    object Loading : ProfilePictureUiState()

    class Error(val message: String) : ProfilePictureUiState()

    /** timestamp 0 means there is no picture. */
    class ShowProfilePicture(val timestamp: Long) : ProfilePictureUiState()
}
