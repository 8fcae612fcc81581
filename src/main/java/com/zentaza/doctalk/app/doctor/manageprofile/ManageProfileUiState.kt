/*
 * The states the view model emits for the activity to render. The text fields are nullable and are
 * written straight into TextViews, and a message may also be null.
 */
package com.zentaza.doctalk.app.doctor.manageprofile

sealed class ManageProfileUiState {
    object Loading : ManageProfileUiState()
    class ShowProfile(
            val fullName: String?,
            val speciality: String?,
            val appointmentNumber: String?,
            val emergencyNumber: String?,
            val subscriptionCode: String?
    ) : ManageProfileUiState()

    class ShareCodeSuccess(val message: String?) : ManageProfileUiState()
    class ShareCodeError(val message: String?) : ManageProfileUiState()
    class Error(val message: String?) : ManageProfileUiState()
}
