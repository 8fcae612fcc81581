/*
 * Holds one child event of a message list: its snapshot, the key of the child before it, and the
 * Message decoded from it once when built.
 */
package com.zentaza.doctalk.common.firebase;

import com.google.firebase.database.DataSnapshot;
import com.zentaza.doctalk.common.models.Message;

/**
 * A chat message child event with its decoded Message, which MessagesBranchManager flags for the
 * date header.
 */
public class MessageDataSnapshot {
    private final DataSnapshot dataSnapshot;
    private final String previousChildName;
    private Message message;

    MessageDataSnapshot(FirebaseChildEvent event) {
        dataSnapshot = event.getDataSnapshot();
        previousChildName = event.getPreviousChildName();
        message = dataSnapshot.getValue(Message.class);
    }

    public DataSnapshot getDataSnapshot() {
        return dataSnapshot;
    }

    public String getPreviousChildName() {
        return previousChildName;
    }

    public String getKey() {
        return dataSnapshot.getKey();
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Replaces the decoded copy only; the snapshot keeps its stored value, so getMessage and the
     * snapshot's own value can differ afterwards.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
