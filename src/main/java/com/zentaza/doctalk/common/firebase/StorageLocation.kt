/*
 * Names the storage folders for notes, profile pictures, broadcast attachments, prescriptions and
 * reports.
 */
package com.zentaza.doctalk.common.firebase

enum class StorageLocation(val simpleName: String) {
    NOTES("notes"),
    PROFILE_PICTURES("profilePictures"),
    BROADCAST_ATTACHMENTS("broadcastAttachments"),
    PRESCRIPTIONS("prescriptions"),
    REPORTS("reports")
}
