/*
 * Declares the contract for uploading a user's profile image as a stream of upload results.
 */
package com.zentaza.doctalk.common.profileimage

import com.zentaza.doctalk.common.core.UserType
import rx.Observable

interface ProfileImageServiceType {

    fun uploadImage(userType: UserType, imagePath: String, uid: String): Observable<UploadProfileImageResult>
}
