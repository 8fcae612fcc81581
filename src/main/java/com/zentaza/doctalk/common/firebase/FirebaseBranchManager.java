/*
 * Keeps an ordered list of Realtime Database child snapshots in step with a RecyclerView adapter.
 * The constructor subscribes to added, changed, removed and moved child events for one query. Each
 * handler finds positions by a linear key search in mSnapshots, edits the list, then sends the
 * matching notifyItem call so the list and the adapter's view agree. inReverseOrder decides
 * whether an item lands before or after its predecessor, and cleanup ends every subscription.
 */
package com.zentaza.doctalk.common.firebase;

import android.support.v7.widget.RecyclerView;

import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.ArrayList;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class FirebaseBranchManager {
    private Query query;
    private RecyclerView.Adapter mAdapter;
    /**
     * A boxed Boolean that is unboxed in the added handler, so a null here throws when the first
     * added event arrives.
     */
    private Boolean inReverseOrder;

    private ArrayList<DataSnapshot> mSnapshots;

    private CompositeSubscription mCompositeSubscription;
    /**
     * Returned by getIndexForKey for a non-null key that is absent. -1 is kept for a null key,
     * which means the child has no predecessor.
     */
    private static final int NOT_FOUND = -2;

    /**
     * @param inReverseOrder Insert new items at the beginning, useful for reversing a naturally ascending list
     */
    FirebaseBranchManager(Query query, RecyclerView.Adapter adapter, Boolean inReverseOrder) {
        this.query = query;
        mAdapter = adapter;
        this.inReverseOrder = inReverseOrder;
        mCompositeSubscription = new CompositeSubscription();
        mSnapshots = new ArrayList<>();
        // All four listeners share mSnapshots, and none is removed until cleanup is called.
        listenToChildAdded();
        listenToChildChanged();
        listenToChildRemoved();
        listenToChildMoved();
    }

    private void listenToChildAdded() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildAdded(query)
                .subscribe((FirebaseChildEvent e) -> {
                    // A null previous child gives -1. Ascending: -1 becomes 0, predecessor at 3
                    // becomes 4. Reverse: 3 stays 3 (just above the predecessor), -1 goes last.
                    int index = getIndexForKey(e.getPreviousChildName());

                    if (inReverseOrder) {
                        index = (index == -1) ? mSnapshots.size() : ((index > 0) ? index : 0);
                    } else {
                        index += 1;
                    }

                    mSnapshots.add(index, e.getDataSnapshot());
                    mAdapter.notifyItemInserted(index);
                }));
    }

    private void listenToChildChanged() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildChanged(query)
                .subscribe((FirebaseChildEvent e) -> {
                    String key = e.getDataSnapshot().getKey();
                    // An update keeps the child's position, so only the snapshot at that index is
                    // replaced and one row is rebound.
                    int index = getIndexForKey(key);

                    mSnapshots.set(index, e.getDataSnapshot());
                    mAdapter.notifyItemChanged(index);
                }));
    }

    private void listenToChildRemoved() {
        addSubscription(DatabaseAPI.INSTANCE.observeChildRemoved(query)
                .subscribe((FirebaseChildEvent e) -> {
                    String key = e.getDataSnapshot().getKey();
                    int index = getIndexForKey(key);

                    // Removing by int index shifts every later item up by one, which is what
                    // notifyItemRemoved tells the adapter.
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
                        // This stays 0 when the predecessor key is not in the list, so the item
                        // goes to the top.
                        int newIndex = 0;
                        mSnapshots.remove(oldIndex);
                        mAdapter.notifyItemRemoved(oldIndex);

                        // Look up where the item should appear (based on the previous child name)
                        int index = getIndexForKey(e.getPreviousChildName());
                        if (index != NOT_FOUND) {
                            // Old item is already removed, so indices have shifted. Predecessor at
                            // 2 gives 2 in reverse and 3 ascending; -1 gives the end in reverse, 0 ascending.
                            newIndex = (inReverseOrder) ? ((index == -1) ? mSnapshots.size() : index) : index + 1;
                        }

                        mSnapshots.add(newIndex, e.getDataSnapshot());
                        mAdapter.notifyItemInserted(newIndex);
                    }
                }));
    }

    /**
     * A linear scan, O(n) per event, that returns the first matching position. Keys [a, b, c] with
     * key c give 2, an absent key gives NOT_FOUND (-2), and null gives -1.
     */
    private int getIndexForKey(String key) {
        if (key != null) {
            int index = 0;
            for (DataSnapshot snapshot : mSnapshots) {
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

    /**
     * Unsubscribes and drops every held subscription but leaves the CompositeSubscription usable,
     * so addSubscription can still add to it afterwards.
     */
    public void cleanup() {
        mCompositeSubscription.clear();
    }

    public void addSubscription(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    /**
     * Returns the live list, not a copy, so any change made through it skips the adapter
     * notifications the handlers send.
     */
    ArrayList<DataSnapshot> getSnapshotArray() {
        return mSnapshots;
    }
}
