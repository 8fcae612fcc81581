/*
 * Groups what a storage permission request needs: a request code, the external storage read and
 * write permissions, and the string resource id of the storage message.
 */
package com.zentaza.doctalk.common.constants;

import android.Manifest;

import com.zentaza.doctalk.common.R;

public class PermissionsConstants {

    /* Storage Permissions variables */
    public static final int RC_STORAGE_PERMS = 234;
    public static final String[] STORAGE_PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int STORAGE_MESSAGE = R.string.permissions_storage;
}
