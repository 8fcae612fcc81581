/*
 * Represents an uploaded test report, stored in the Firebase Realtime Database and passed between
 * Android components as a Parcelable. Writes go through the getters. createdAt always becomes the
 * server timestamp placeholder, deletedAt becomes it only when the local value is non-zero, and
 * the key stays out of the stored data. The @Exclude Long getters expose the locally held times
 * instead. The Parcel constructor and writeToParcel handle the same eleven values in the same
 * order, which differs from Prescription's order.
 */
package com.zentaza.doctalk.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Report implements Parcelable {

    private String name;
    private String description;
    private long createdAt;
    private long deletedAt;
    private String storedAt;
    private String downloadUrl;
    private String mimeType;
    private String uploadedBy;
    private long testedOn;
    private String origin;

    @Exclude
    private String key;

    /**
     * Exists only so the Firebase mapper has a no-argument constructor to deserialize with.
     */
    @SuppressWarnings("unused")
    private Report() {
    }

    public Report(String name, String description, long createdAt, long deletedAt, String storedAt, String downloadUrl, String mimeType) {
        this.name = name;
        this.description = description;
        this.createdAt = createdAt;
        this.deletedAt = deletedAt;
        this.storedAt = storedAt;
        this.downloadUrl = downloadUrl;
        this.mimeType = mimeType;
    }

    public Report(@NotNull String name,
                  @NotNull String description,
                  long createdAt,
                  long deletedAt,
                  @NotNull String storedAt,
                  @Nullable String downloadUrl,
                  @Nullable String mimeType,
                  @NotNull String uploadedBy,
                  @NotNull String origin,
                  long testedOn) {
        // Fills the seven shared fields through the shorter constructor before setting uploader,
        // origin and test date.
        this(name, description, createdAt, deletedAt, storedAt, downloadUrl, mimeType);
        this.uploadedBy = uploadedBy;
        this.origin = origin;
        this.testedOn = testedOn;
    }

    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them, so changing one requires
     * changing the other.
     */
    protected Report(Parcel in) {
        name = in.readString();
        description = in.readString();
        createdAt = in.readLong();
        deletedAt = in.readLong();
        storedAt = in.readString();
        downloadUrl = in.readString();
        mimeType = in.readString();
        uploadedBy = in.readString();
        testedOn = in.readLong();
        origin = in.readString();
        key = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    @Exclude
    public long getCreatedAtLong() {
        return createdAt;
    }

    // Serialized as the server-side timestamp placeholder
    public Map<String, String> getCreatedAt() {
        return ServerValue.TIMESTAMP;
    }

    @Exclude
    public long getDeletedAtLong() {
        return deletedAt;
    }

    // Server timestamp once marked deleted, otherwise left out
    public Map<String, String> getDeletedAt() {
        // A local deletedAt of 0 yields null. Any other value, say 42, yields the placeholder, so
        // the server's time replaces the local one.
        return (getDeletedAtLong() != 0) ? ServerValue.TIMESTAMP : null;
    }

    public void setDeletedAt(Long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getStoredAt() {
        return storedAt;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        // Prints the raw local createdAt and deletedAt values, not the placeholders the getters
        // return.
        return "Name: " + this.name + "\nDescription: " + this.description + "\nMimeType: " + this.mimeType + "\n"
                + "StoredAt: " + this.storedAt + "\nDownload URL: " + this.downloadUrl + "\nCreated At: " + this.createdAt + "\nDeleted At: " + this.deletedAt;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUploadedBy() {
        // Returns an empty string when no uploader was set, so callers never receive null from
        // this getter.
        return uploadedBy == null ? "" : uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public long getTestedOn() {
        // Falls back to the creation time when no test date was set. With testedOn 0 and createdAt
        // 5000 it returns 5000.
        return testedOn != 0 ? testedOn : createdAt;
    }

    public void setTestedOn(long testedOn) {
        this.testedOn = testedOn;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order the Parcel constructor relies on.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(createdAt);
        dest.writeLong(deletedAt);
        dest.writeString(storedAt);
        dest.writeString(downloadUrl);
        dest.writeString(mimeType);
        dest.writeString(uploadedBy);
        dest.writeLong(testedOn);
        dest.writeString(origin);
        dest.writeString(key);
    }
}
