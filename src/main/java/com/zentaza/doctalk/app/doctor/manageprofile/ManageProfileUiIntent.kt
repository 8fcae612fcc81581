/*
 * The two requests the activity sends into the view model.
 */
package com.zentaza.doctalk.app.doctor.manageprofile

sealed class ManageProfileUiIntent {
    object GetProfile : ManageProfileUiIntent()
    object GetShareCodeMessage : ManageProfileUiIntent()
}
