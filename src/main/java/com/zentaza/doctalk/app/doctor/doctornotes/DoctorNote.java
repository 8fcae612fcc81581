/*
 * A Firebase-mapped record of one uploaded note, holding its storage path, download URL, creation
 * time, page rank and MIME type. The adapter reads it with getValue and then sets the excluded key
 * from the snapshot, and the upload service writes it when it adds a note.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.Map;

public class DoctorNote {

    private String storedAt;

    private String downloadUrl;

    private Long createdAt;

    private Long pageRank;

    private String mimeType;

    /**
     * Excluded from the database and filled in from the snapshot key after reading.
     */
    @Exclude private String key;

    public DoctorNote() {
        // Default constructor required for calls to DataSnapshot.getValue(DoctorNote.class)
    }

    public DoctorNote(String storedAt,
                      String downloadUrl,
                      Long createdAt,
                      Long pageRank,
                      String mimeType) {
        this.storedAt = storedAt;
        this.downloadUrl = downloadUrl;
        this.createdAt = createdAt;
        this.pageRank = pageRank;
        this.mimeType = mimeType;
    }

    public Long getPageRank() {
        return pageRank;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getStoredAt() {
        return storedAt;
    }

    public void setStoredAt(String storedAt) {
        this.storedAt = storedAt;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Excluded so it does not clash with getCreatedAt; it returns the value read back, the
     * server's time in milliseconds.
     */
    @Exclude
    public Long getCreatedAtLong() {
        return createdAt;
    }

    /**
     * Firebase serializes this getter, so every write sends the server-timestamp placeholder
     * whatever the field holds; reads go through setCreatedAt.
     */
    public Map<String, String> getCreatedAt() {
        return ServerValue.TIMESTAMP;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
