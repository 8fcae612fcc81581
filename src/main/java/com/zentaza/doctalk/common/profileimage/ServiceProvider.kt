/*
 * Holds the profile image service in a var, so another implementation can replace it.
 */
package com.zentaza.doctalk.common.profileimage

class ServiceProvider {

    var profileImageService: ProfileImageServiceType = ProfileImageService()
}
