/*
 * The only intent type: it asks for the last update time of uid's profile picture; uid may be
 * null.
 */
package com.zentaza.doctalk.common.uielements

sealed class ProfilePictureUiIntent {

    class GetProfilePicLastUpdatedOn(val uid: String?) : ProfilePictureUiIntent()
}
