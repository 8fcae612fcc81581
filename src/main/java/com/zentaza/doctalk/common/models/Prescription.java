/*
 * Represents an uploaded prescription file, stored in the Firebase Realtime Database and passed
 * between Android components as a Parcelable. The database reads it through the getters.
 * getCreatedAt always writes the server timestamp placeholder, and the record key is kept out of
 * the stored data with @Exclude. The Parcel constructor and writeToParcel must handle the same
 * eleven values in the same order, or fields shift on the receiving side.
 */
package com.zentaza.doctalk.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Prescription implements Parcelable {

    /**
     * Rebuilds instances and arrays from a Parcel for Android's Parcelable mechanism.
     */
    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };

    private long createdAt;
    private long deletedAt;
    private String description;
    private String downloadUrl;
    private String mimeType;
    private String storedAt;
    private String name;

    @NotNull
    private String uploadedBy;

    @NotNull
    private String origin;

    private long prescribedOn;

    /**
     * Kept out of the stored data. It is set through setKey and carried across Parcels as the last
     * value.
     */
    @Exclude
    private String key;

    /**
     * Exists only so the Firebase mapper has a no-argument constructor to deserialize with.
     */
    @SuppressWarnings("unused")
    private Prescription() {
    }

    public Prescription(String description, long createdAt, long deletedAt, String storedAt, String downloadUrl, String mimeType) {

        this.createdAt = createdAt;
        this.deletedAt = deletedAt;
        this.description = description;
        this.downloadUrl = downloadUrl;
        this.mimeType = mimeType;
        this.storedAt = storedAt;
    }

    public Prescription(@NotNull String description,
                        long createdAt,
                        long deletedAt,
                        @NotNull String storedAt,
                        @Nullable String downloadUrl,
                        @Nullable String mimeType,
                        @NotNull String name,
                        @NotNull String uploadedBy,
                        @NotNull String origin,
                        long prescribedOn) {
        // Fills the six shared fields through the shorter constructor before setting the remaining
        // four.
        this(description, createdAt, deletedAt, storedAt, downloadUrl, mimeType);

        this.name = name;
        this.uploadedBy = uploadedBy;
        this.origin = origin;
        this.prescribedOn = prescribedOn;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so changing one requires
     * changing the other.
     */
    protected Prescription(Parcel in) {
        createdAt = in.readLong();
        deletedAt = in.readLong();
        description = in.readString();
        downloadUrl = in.readString();
        mimeType = in.readString();
        storedAt = in.readString();
        name = in.readString();
        uploadedBy = in.readString();
        origin = in.readString();
        prescribedOn = in.readLong();
        key = in.readString();
    }

    /**
     * Gives the locally held creation time, because getCreatedAt only ever returns the server
     * placeholder.
     */
    @Exclude
    public long getCreatedAtLong() {
        return createdAt;
    }

    // Serialized as the server-side timestamp placeholder
    public Map<String, String> getCreatedAt() {
        return ServerValue.TIMESTAMP;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getStoredAt() {
        return storedAt;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NotNull
    public String getUploadedBy() {
        // Returns an empty string when no uploader was set, so callers never receive null from
        // this getter.
        return uploadedBy == null ? "" : uploadedBy;
    }

    public void setUploadedBy(@NotNull String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    @NotNull
    public String getOrigin() {
        return origin;
    }

    public void setOrigin(@NotNull String origin) {
        this.origin = origin;
    }

    public long getPrescribedOn() {
        // Falls back to the creation time when no prescription date was set. With prescribedOn 0
        // and createdAt 5000 it returns 5000.
        return prescribedOn != 0 ? prescribedOn : createdAt;
    }

    public void setPrescribedOn(long prescribedOn) {
        this.prescribedOn = prescribedOn;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdAt);
        dest.writeLong(deletedAt);
        dest.writeString(description);
        dest.writeString(downloadUrl);
        dest.writeString(mimeType);
        dest.writeString(storedAt);
        dest.writeString(name);
        dest.writeString(uploadedBy);
        dest.writeString(origin);
        dest.writeLong(prescribedOn);
        dest.writeString(key);
    }
}
