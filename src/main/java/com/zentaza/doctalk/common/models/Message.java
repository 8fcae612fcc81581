package com.zentaza.doctalk.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentaza.doctalk.common.helpers.DateTime;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.util.Map;

/**
 * This class is used for representing
 * a message being sent and received
 * within the app.
 */
public class Message implements Parcelable {

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    private String text;
    @SuppressWarnings("unused")
    private String type;
    private String sentBy;
    private String storedAt;
    private String mimeType;
    private Long createdAt;
    /**
     * This flag is UI-only state: it is excluded from the database and defaults to false.
     */
    @Exclude
    private Boolean isDateHeaderVisible = false;
    private Boolean savedInFirebase = false;
    private boolean shouldSendNotification;
    private String fileUid;
    /**
     * isFileDeleted is not written to the parcel, so a copy rebuilt from a parcel has it null.
     */
    private Boolean isFileDeleted;

    /**
     * This field is left blank intentionally.
     * The other constructors are used throughout
     * the app, and this constructor is used only
     * by firebase to deserialize data retrieved
     * from the server.
     */
    public Message() {

    }

    /**
     * This constructor is specifically used
     * for files. It initializes the storedAt
     * and text attributes.
     *
     * @param text           The name of the file.
     * @param type           The type of the file.
     * @param createdAt      The creation time in the form of a long timestamp.
     * @param sentBy         The UID of the user who sent this message.
     * @param savedInFirebase Boolean value indicating whether this message
     *                        has been saved in the Firebase database or not.
     * @param storedAt       The Firebase Storage location for the file.
     */
    public Message(String text, String type, Long createdAt, String sentBy, Boolean savedInFirebase, String storedAt) {
        this.text = text;
        this.type = type;
        this.createdAt = createdAt;
        this.sentBy = sentBy;
        this.savedInFirebase = savedInFirebase;
        this.storedAt = storedAt;
        this.mimeType = "";
        this.fileUid = "";
        this.shouldSendNotification = true;
    }

    /**
     * This method initializes
     * the attributes other than
     * storedAt, used for individual
     * messages.
     *
     * @param text           The text inside the message.
     * @param type           The type of the message.
     * @param createdAt      The creation time in the form of a long timestamp.
     * @param sentBy         The UID of the user who sent this message.
     * @param savedInFirebase Boolean value indicating whether this message
     *                        has been saved in the Firebase database or not.
     */
    public Message(String text, String type, Long createdAt, String sentBy, Boolean savedInFirebase) {
        this.text = text;
        this.type = type;
        this.createdAt = createdAt;
        this.sentBy = sentBy;
        this.savedInFirebase = savedInFirebase;
        this.storedAt = "";
        this.mimeType = "";
        this.fileUid = "";
        this.shouldSendNotification = true;
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. writeToParcel unboxes
     * createdAt, isDateHeaderVisible and savedInFirebase, so each must be non-null before
     * parcelling.
     */
    protected Message(Parcel in) {
        text = in.readString();
        type = in.readString();
        sentBy = in.readString();
        storedAt = in.readString();
        mimeType = in.readString();
        createdAt = in.readLong();
        isDateHeaderVisible = in.readByte() != 0;
        savedInFirebase = in.readByte() != 0;
        shouldSendNotification = in.readByte() != 0;
        fileUid = in.readString();
    }

    public String getStoredAt() {
        return storedAt;
    }

    public void setStoredAt(String storedAt) {
        this.storedAt = storedAt;
    }

    public Boolean isSavedInFirebase() {
        return savedInFirebase;
    }

    public void setSavedInFirebase(Boolean savedInFirebase) {
        this.savedInFirebase = savedInFirebase;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This method is used to return
     * a formatted date value on the
     * basis of createdAt value.
     *
     * @return DateTime string.
     */
    @Exclude
    public String createdAtToString() {
        String createdAtString;

        if (this.createdAt == 0) {
            createdAtString = "";
        } else {
            DateTime dateTime = new DateTime(this.createdAt);
            createdAtString = dateTime.isToday() ?
                    dateTime.getTime() :
                    dateTime.isThisYear() ?
                            dateTime.getDate() + " " + dateTime.getMonth() + " " + "\u2022" + " " + dateTime.getTime() :
                            dateTime.getDate() + " " + dateTime.getMonth() + " '" + dateTime.getYear() + " " + "\u2022" + " " + dateTime.getTime();
        }

        return createdAtString;
    }

    @Exclude
    public String getDateCreatedAt() {
        String createdAtString;

        if (this.createdAt == 0) {
            createdAtString = "";
        } else {
            DateTime dateTime = new DateTime(this.createdAt);
            createdAtString = dateTime.isThisYear() ?
                    dateTime.getMonth() + " " + dateTime.getDate() :
                    dateTime.getMonth() + " " + dateTime.getDate();
        }
        return createdAtString;
    }

    @Exclude
    public String getTimeCreatedAt() {
        String createdAtString;

        if (this.createdAt == 0) {
            createdAtString = "";
        } else {
            DateTime dateTime = new DateTime(this.createdAt);
            createdAtString = dateTime.isThisYear() ?
                    dateTime.getTime() :
                    dateTime.getTime();
        }
        return createdAtString;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Writes the server-timestamp placeholder, so the local createdAt is never sent. The server
     * assigns the time on write.
     */
    public Map<String, String> getCreatedAt() {
        return ServerValue.TIMESTAMP;
    }

    /**
     * Takes a Long so the numeric timestamp stored by the server can be read back.
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isShouldSendNotification() {
        return shouldSendNotification;
    }

    public void setShouldSendNotification(boolean shouldSendNotification) {
        this.shouldSendNotification = shouldSendNotification;
    }

    public String getFileUid() {
        return fileUid;
    }

    public void setFileUid(String fileUid) {
        this.fileUid = fileUid;
    }

    /**
     * Returns the locally stored creation time.
     *
     * @return Long timestamp value.
     */
    @Exclude
    public Long getCreatedAtLong() {
        return createdAt;
    }

    public String getSentBy() {
        return sentBy;
    }

    public void setSentBy(String sentBy) {
        this.sentBy = sentBy;
    }

    @Exclude
    public Boolean getDateHeaderVisible() {
        return isDateHeaderVisible;
    }

    @Exclude
    public void setDateHeaderVisible(Boolean dateHeaderVisible) {
        isDateHeaderVisible = dateHeaderVisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(type);
        dest.writeString(sentBy);
        dest.writeString(storedAt);
        dest.writeString(mimeType);
        dest.writeLong(createdAt);
        dest.writeByte((byte) (isDateHeaderVisible ? 1 : 0));
        dest.writeByte((byte) (savedInFirebase ? 1 : 0));
        dest.writeByte((byte) (shouldSendNotification ? 1 : 0));
        dest.writeString(fileUid);
    }

    /**
     * Both accessors are pinned to the "isFileDeleted" key; without the annotation Firebase would
     * name the property "fileDeleted".
     */
    @PropertyName("isFileDeleted")
    public Boolean getFileDeleted() {
        return isFileDeleted;
    }

    @PropertyName("isFileDeleted")
    public void setFileDeleted(Boolean fileDeleted) {
        isFileDeleted = fileDeleted;
    }
}
