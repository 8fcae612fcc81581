/*
 * Holds an image path, a user id and a ServiceProvider for a profile image upload. Path and uid
 * are fixed at construction, while provider is a public field that can be changed.
 */
package com.zentaza.doctalk.common.models;

import com.zentaza.doctalk.common.profileimage.ServiceProvider;

public class ProfileImageUploadPayload {

    private String imagePath;
    private String uid;
    public ServiceProvider provider;

    public ProfileImageUploadPayload(String imagePath, String uid, ServiceProvider provider) {
        this.imagePath = imagePath;
        this.uid = uid;
        this.provider = provider;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUid() {
        return uid;
    }
}
