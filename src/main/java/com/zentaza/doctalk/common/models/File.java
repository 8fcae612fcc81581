package com.zentaza.doctalk.common.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

import java.util.Map;

/**
 * This class is meant for storing
 * basic file details, such as mimeType,
 * description, etc. It is used as a
 * base class to store both prescription
 * and report details.
 */
public class File implements Comparable<File>, Parcelable {

    /**
     * Files of type REPORT compare by testedOn; every other type value compares by prescribedOn.
     */
    public static final int REPORT = 0;
    public static final int PRESCRIPTION = 1;

    public static final Creator<File> CREATOR = new Creator<File>() {
        @Override
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    private String name;
    private String description;
    private long createdAt;
    private long deletedAt;
    private String storedAt;
    private String downloadUrl;
    private String mimeType;
    private long prescribedOn;
    private long testedOn;
    private String uploadedBy;
    private int type;
    private String origin;
    @Exclude
    private String key;

    /**
     * Firebase needs a no-argument constructor for deserialization.
     */
    private File() {

    }

    /**
     * Parameterized constructor for initializing
     * the object of this class with basic (common) file details.
     *
     * @param name        Name of the file.
     * @param description Description for the file.
     * @param createdAt   Date at which this file was created on the server.
     * @param deletedAt   Date at which this file was deleted on the server.
     * @param storedAt    Firebase Storage path for storing this file.
     * @param downloadUrl Server URL for downloading this file.
     * @param mimeType    Mime type of this file.
     */
    public File(String name, String description, long createdAt, long deletedAt, String storedAt, String downloadUrl, String mimeType) {
        this.name = name;
        this.description = description;
        this.createdAt = createdAt;
        this.deletedAt = deletedAt;
        this.storedAt = storedAt;
        this.downloadUrl = downloadUrl;
        this.mimeType = mimeType;
    }

    /**
     * Creates a file of type REPORT from the given report.
     *
     * @param report The report to copy the details from.
     */
    public File(Report report) {
        name = report.getName();
        description = report.getDescription();
        createdAt = report.getCreatedAtLong();
        deletedAt = report.getDeletedAtLong();
        storedAt = report.getStoredAt();
        downloadUrl = report.getDownloadUrl();
        mimeType = report.getMimeType();
        testedOn = report.getTestedOn();
        origin = report.getOrigin();
        uploadedBy = report.getUploadedBy();
        type = REPORT;
        key = report.getKey();
    }

    /**
     * Creates a file of type PRESCRIPTION from the given prescription.
     *
     * @param prescription The prescription to copy the details from.
     */
    public File(Prescription prescription) {
        name = prescription.getName();
        description = prescription.getDescription();
        createdAt = prescription.getCreatedAtLong();
        deletedAt = prescription.getDeletedAt();
        storedAt = prescription.getStoredAt();
        downloadUrl = prescription.getDownloadUrl();
        mimeType = prescription.getMimeType();
        origin = prescription.getOrigin();
        prescribedOn = prescription.getPrescribedOn();
        uploadedBy = prescription.getUploadedBy();
        type = PRESCRIPTION;
        key = prescription.getKey();
    }

    /**
     * Reads the 13 values in exactly the order writeToParcel writes them. Reordering or adding a
     * field in only one of the two methods shifts every later value.
     */
    protected File(Parcel in) {
        name = in.readString();
        description = in.readString();
        createdAt = in.readLong();
        deletedAt = in.readLong();
        storedAt = in.readString();
        downloadUrl = in.readString();
        mimeType = in.readString();
        prescribedOn = in.readLong();
        testedOn = in.readLong();
        uploadedBy = in.readString();
        type = in.readInt();
        origin = in.readString();
        key = in.readString();
    }

    /**
     * Method to return the name of this file.
     *
     * @return Name of this file.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Method to return the description entered for this file.
     *
     * @return Description.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Method to return the time this file was created at in the form of a long timestamp.
     *
     * @return Timestamp in long format.
     */
    @Exclude
    public long getCreatedAtLong() {
        return createdAt;
    }

    /**
     * Method to return the time this file was created at.
     *
     * @return Timestamp in the form of a map.
     */
    public Map<String, String> getCreatedAt() {
        return ServerValue.TIMESTAMP;
    }

    /**
     * Takes a long so the numeric timestamp the server stores can be read back into the field.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Method to return the time this file was tested on.
     *
     * @return Timestamp in long format.
     */
    public long getTestedOn() {
        return testedOn;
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

    /**
     * Method to return the time this file was deleted at in the form of a long timestamp.
     *
     * @return Timestamp in long format.
     */
    @Exclude
    public long getDeletedAtLong() {
        return deletedAt;
    }

    /**
     * Method to return the time this file was deleted at.
     *
     * @return Timestamp in the form of a map.
     */
    public Map<String, String> getDeletedAt() {
        return getDeletedAtLong() != 0 ? ServerValue.TIMESTAMP : null;
    }

    /**
     * The Long is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setDeletedAt(Long deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * Carries the key across, since the Report constructor does not take it.
     */
    public Report getReport() {
        Report report = new Report(name, description, createdAt, deletedAt, storedAt, downloadUrl, mimeType, uploadedBy, origin, testedOn);
        report.setKey(key);
        return report;
    }

    /**
     * The arguments here follow a different order from getReport: description comes first and name
     * is passed seventh, after mimeType.
     */
    public Prescription getPrescription() {
        Prescription prescription = new Prescription(description, createdAt, deletedAt, storedAt, downloadUrl, mimeType, name, uploadedBy, origin, prescribedOn);
        prescription.setKey(key);
        return prescription;
    }

    /**
     * Method to return the Firebase Storage path of this file.
     *
     * @return (String) Storage path.
     */
    public String getStoredAt() {
        return storedAt;
    }

    public void setStoredAt(String storedAt) {
        this.storedAt = storedAt;
    }

    /**
     * Method to return the mime type of this file.
     *
     * @return Mime type.
     */
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Method to return the download URL for this file.
     *
     * @return Download URL.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Method to return the time on which this prescription was prescribed on.
     *
     * @return (long) Timestamp.
     */
    public long getPrescribedOn() {
        return prescribedOn;
    }

    public void setPrescribedOn(long prescribedOn) {
        this.prescribedOn = prescribedOn;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Name: " + this.name + "\n" +
                "Description: " + this.description + "\n" +
                "MimeType: " + this.mimeType + "\n" +
                "StoredAt: " + this.storedAt + "\n" +
                "Download URL: " + this.downloadUrl + "\n" +
                "Created At: " + this.createdAt + "\n" +
                "Deleted At: " + this.deletedAt;
    }

    @SuppressWarnings("WeakerAccess")
    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Each file is compared by its own date: testedOn for reports, prescribedOn otherwise. The
     * other file's date is compared against this one's, which sorts newest first. If this date is
     * 100 and the other's is 200, the result is positive, so this file sorts after the other.
     */
    @Override
    public int compareTo(@NonNull File file) {
        Long compareFrom, compareTo;
        compareFrom = file.getType() == REPORT ? file.getTestedOn() : file.getPrescribedOn();
        compareTo = this.getType() == REPORT ? this.getTestedOn() : this.getPrescribedOn();
        return Long.valueOf(compareFrom).compareTo(compareTo);
    }

    /**
     * The parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the File(Parcel) constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(createdAt);
        dest.writeLong(deletedAt);
        dest.writeString(storedAt);
        dest.writeString(downloadUrl);
        dest.writeString(mimeType);
        dest.writeLong(prescribedOn);
        dest.writeLong(testedOn);
        dest.writeString(uploadedBy);
        dest.writeInt(type);
        dest.writeString(origin);
        dest.writeString(key);
    }
}
