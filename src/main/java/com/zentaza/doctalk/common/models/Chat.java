/*
 * Holds the summary of one conversation: the contact's name, the last message's time, sender, text
 * and type, the last view time and an archived flag. Firebase builds it through the private
 * no-argument constructor, and the app builds it through the full constructor.
 * getLastMessageCreatedAtString turns the stored millisecond time into a short label for display.
 */
package com.zentaza.doctalk.common.models;

import com.zentaza.doctalk.common.helpers.DateTime;
import com.google.firebase.database.Exclude;

/**
 * This class is used for
 * storing Chat related details.
 */
public class Chat {

    private String fullName;
    private long lastMessageCreatedAt;
    private String lastMessageSentBy;
    private String lastMessageText;
    private String lastMessageType;
    private long lastViewedAt;
    private boolean archived;
    @Exclude
    private long profileImageLastUpdatedOn;
    @Exclude
    private String key;

    /**
     * Firebase's class mapper needs a no-argument constructor to rebuild a Chat from a snapshot.
     */
    private Chat() {

    }

    /**
     * Parameterized constructor.
     */
    public Chat(String fullName, long lastMessageCreatedAt, String lastMessageSentBy, String lastMessageText, String lastMessageType, long lastViewedAt, long profileImageLastUpdatedOn) {
        this.fullName = fullName;
        this.lastMessageCreatedAt = lastMessageCreatedAt;
        this.lastMessageSentBy = lastMessageSentBy;
        this.lastMessageText = lastMessageText;
        this.lastMessageType = lastMessageType;
        this.lastViewedAt = lastViewedAt;
        // Every chat built by this constructor starts archived, whatever the arguments;
        // setArchived is the only way to clear the flag.
        this.archived = true;
        this.profileImageLastUpdatedOn = profileImageLastUpdatedOn;
        // The key starts empty and is filled in later through setKey.
        this.key = "";
    }

    public String getFullName() {
        return fullName;
    }

    public long getLastMessageCreatedAt() {
        return lastMessageCreatedAt;
    }

    public void setLastMessageCreatedAt(long lastMessageCreatedAt) {
        this.lastMessageCreatedAt = lastMessageCreatedAt;
    }

    @Exclude
    public String getLastMessageCreatedAtString() {
        DateTime time = new DateTime(lastMessageCreatedAt);
        // The checks run from the most recent range to the oldest, and the first match wins. The
        // order matters because a time from today would also pass isThisMonth and isThisYear.
        // Today gives the time only, then Yesterday or Two Days Ago, then day plus date within
        // this month, date plus month within this year, and otherwise month plus year.
        return time.isToday() ?
                time.getTime() :
                time.isYesterday() ?
                        "Yesterday" :
                        time.isTwoDaysAgo() ?
                                "Two Days Ago" :
                                time.isThisMonth() ?
                                        time.getDay() + " " + time.getDate() :
                                        time.isThisYear() ?
                                                time.getDate() + " " + time.getMonth() :
                                                time.getMonth() + " " + time.getFullYear();
    }

    /**
     * The primitive field is boxed on return, so this getter never returns null.
     */
    public Long getProfileImageLastUpdatedOn() {
        return profileImageLastUpdatedOn;
    }

    public void setProfileImageLastUpdatedOn(long profileImageLastUpdatedOn) {
        this.profileImageLastUpdatedOn = profileImageLastUpdatedOn;
    }

    @SuppressWarnings("WeakerAccess")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLastMessageSentBy() {
        return lastMessageSentBy;
    }

    public void setLastMessageSentBy(String lastMessageSentBy) {
        this.lastMessageSentBy = lastMessageSentBy;
    }

    public String getLastMessageType() {
        return lastMessageType;
    }

    public void setLastMessageType(String lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public long getLastViewedAt() {
        return lastViewedAt;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public void setArchived(boolean isArchived) {
        this.archived = isArchived;
    }
}
