/*
 * Mirrors a message query into a list of MessageDataSnapshot entries for a RecyclerView adapter.
 * Each entry also carries a Message whose date header flag setDateHeaderFlag sets. A header shows
 * when the message has no predecessor in the list, or when its dateCreatedAt text differs from its
 * predecessor's, ignoring case. When a header is shown, the same routine raises the public
 * doctorsResponseNotePosition and redraws the row at its old value. Removals take entries out
 * without recomputing any header.
 */
package com.zentaza.doctalk.common.firebase;

import android.support.v7.widget.RecyclerView;

import com.zentaza.doctalk.common.models.Message;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.ArrayList;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MessagesBranchManager {
    private Query query;
    private RecyclerView.Adapter mAdapter;
    private Boolean inReverseOrder;
    private ArrayList<MessageDataSnapshot> mSnapshots;
    private CompositeSubscription mCompositeSubscription;
    private static final int NOT_FOUND = -2;

    /**
     * Starts at 0. setDateHeaderFlag moves it to the list size, or to size-1-index for changed
     * events, but never lowers it.
     */
    public int doctorsResponseNotePosition;

    /**
     * @param inReverseOrder Insert new items at the beginning, useful for reversing a naturally ascending list
     */
    MessagesBranchManager(Query query, RecyclerView.Adapter adapter, Boolean inReverseOrder) {
        this.query = query;
        mAdapter = adapter;
        this.inReverseOrder = inReverseOrder;
        mCompositeSubscription = new CompositeSubscription();
        mSnapshots = new ArrayList<>();
        listenToChildAdded();
        listenToChildChanged();
        listenToChildRemoved();
        listenToChildMoved();
    }

    private void listenToChildAdded() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildAdded(query)
                .subscribe((FirebaseChildEvent e) -> {
                    int index = getIndexForKey(e.getPreviousChildName());

                    if (inReverseOrder) {
                        // Same placement rule as FirebaseBranchManager: in reverse order the item
                        // sits at its predecessor's index, and with no predecessor it goes to the
                        // end.
                        index = (index == -1) ? mSnapshots.size() : ((index > 0) ? index : 0);
                    } else {
                        index += 1;
                    }

                    // setDateHeaderFlag runs before the entry is added, so inside it
                    // mSnapshots.size() counts the list without this message.
                    MessageDataSnapshot messageDataSnapshot = new MessageDataSnapshot(e);

                    //Set dateHeader Visibility flag
                    messageDataSnapshot = setDateHeaderFlag(index, messageDataSnapshot, FirebaseChildEvent.EventType.ADDED);
                    mSnapshots.add(index, messageDataSnapshot);
                    mAdapter.notifyItemInserted(index);
                }));
    }

    private void listenToChildChanged() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildChanged(query)
                .subscribe((FirebaseChildEvent e) -> {
                    String key = e.getDataSnapshot().getKey();
                    int index = getIndexForKey(key);
                    // The header is recomputed from the changed message's own previous child name,
                    // and its index feeds the size-1-index position rule.
                    mSnapshots.set(index, setDateHeaderFlag(index, new MessageDataSnapshot(e), FirebaseChildEvent.EventType.CHANGED));
                    mAdapter.notifyItemChanged(index);
                }));
    }

    private void listenToChildRemoved() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildRemoved(query)
                .subscribe((FirebaseChildEvent e) -> {
                    String key = e.getDataSnapshot().getKey();
                    int index = getIndexForKey(key);

                    mSnapshots.remove(index);
                    mAdapter.notifyItemRemoved(index);
                }));
    }

    private void listenToChildMoved() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildMoved(query)
                .subscribe((FirebaseChildEvent e) -> {
                    String key = e.getDataSnapshot().getKey();
                    int oldIndex = getIndexForKey(key);

                    // Verify that an item with this key already exists
                    if (oldIndex != NOT_FOUND) {
                        int newIndex = 0;
                        mSnapshots.remove(oldIndex);
                        mAdapter.notifyItemRemoved(oldIndex);

                        // Look up where the item should appear (based on the previous child name)
                        int index = getIndexForKey(e.getPreviousChildName());
                        if (index != NOT_FOUND) {
                            // The old entry is already removed, so the predecessor index refers to
                            // the shortened list.
                            newIndex = (inReverseOrder) ? ((index == -1) ? mSnapshots.size() : index) : index + 1;
                        }

                        // The header is compared against the predecessor in the shortened list
                        // before the entry is reinserted.
                        mSnapshots.add(newIndex, setDateHeaderFlag(newIndex, new MessageDataSnapshot(e), FirebaseChildEvent.EventType.MOVED));
                        mAdapter.notifyItemInserted(newIndex);
                    }
                }));
    }

    /**
     * The same search as FirebaseBranchManager: -1 for a null key, NOT_FOUND (-2) when the key is
     * absent, otherwise the first matching position.
     */
    private int getIndexForKey(String key) {
        if (key != null) {
            int index = 0;
            for (MessageDataSnapshot snapshot : mSnapshots) {
                if (snapshot.getKey().equals(key) ) {
                    return index;
                } else {
                    index++;
                }
            }
            return NOT_FOUND;
        }
        else return -1;
    }

    private MessageDataSnapshot setDateHeaderFlag(int index, MessageDataSnapshot messageDataSnapshot, FirebaseChildEvent.EventType eventType) {
        DataSnapshot snapshot = messageDataSnapshot.getDataSnapshot();
        String previousChildName = messageDataSnapshot.getPreviousChildName();
        // The lookup gives -1 when the message is the first child and NOT_FOUND when its
        // predecessor is not in the list yet. Both cases show a header.
        int msgIndex = getIndexForKey(previousChildName);

        if (msgIndex == NOT_FOUND || msgIndex == -1) {
            // With no predecessor to compare against, the Message is parsed from the raw snapshot
            // and its header is always shown.
            Message message = snapshot.getValue(Message.class);
            message.setDateHeaderVisible(true);
            messageDataSnapshot.setMessage(message);
            // Worked case with 5 entries: an added event moves the position to 5. With a stored
            // value of 4, a changed event at index 1 gives 5-1-1=3, but 4 is larger, so the field
            // stays 4.
            int doctorsResponseNotePositionTemp = doctorsResponseNotePosition;
            if(eventType==FirebaseChildEvent.EventType.CHANGED){
                doctorsResponseNotePosition = mSnapshots.size() - 1 - index;
            }else {
                doctorsResponseNotePosition = mSnapshots.size();
            }
            if(doctorsResponseNotePositionTemp>doctorsResponseNotePosition) {
                doctorsResponseNotePosition = doctorsResponseNotePositionTemp;
            }
            // The row at the previous value is rebound, and this happens before the caller inserts
            // the new entry.
            mAdapter.notifyItemChanged(doctorsResponseNotePositionTemp);
            return messageDataSnapshot;
        } else {
            // The predecessor is present, so its stored Message is read for the comparison.
            MessageDataSnapshot prevMessageDataSnapshot = mSnapshots.get(msgIndex);
            Message prevMessage = prevMessageDataSnapshot.getMessage();
            Message message = messageDataSnapshot.getMessage();
            // Creation dates are compared as text, ignoring case. Equal text hides the header and
            // any difference shows it.
            boolean dateHeaderVisible = !prevMessage.getDateCreatedAt().equalsIgnoreCase(message.getDateCreatedAt());
            message.setDateHeaderVisible(dateHeaderVisible);
            messageDataSnapshot.setMessage(message);
            // The position update and redraw run only when the header is shown, under the same
            // rules as the branch above.
            if(!prevMessage.getDateCreatedAt().equalsIgnoreCase(message.getDateCreatedAt())) {
                int doctorsResponseNotePositionTemp = doctorsResponseNotePosition;
                if(eventType==FirebaseChildEvent.EventType.CHANGED){
                    doctorsResponseNotePosition = mSnapshots.size() - 1 - index;
                }else {
                    doctorsResponseNotePosition = mSnapshots.size();
                }
                if(doctorsResponseNotePositionTemp>doctorsResponseNotePosition) {
                    doctorsResponseNotePosition = doctorsResponseNotePositionTemp;
                }
                mAdapter.notifyItemChanged(doctorsResponseNotePositionTemp);
            }
            return messageDataSnapshot;
        }
    }

    public void cleanup() {
        mCompositeSubscription.clear();
    }

    public void addSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    /**
     * Returns the live list, and its positions are the adapter's positions.
     */
    ArrayList<MessageDataSnapshot> getSnapshotArray() {
        return mSnapshots;
    }
}
