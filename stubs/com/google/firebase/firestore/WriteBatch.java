// Stand-in for Cloud Firestore: a batch of writes, which the app's commit helper (RxFirestore) takes;
// nothing in the app gathers writes into one, so commit() has nothing to apply.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class WriteBatch {
    private WriteBatch() {
    }

    public Task<Void> commit() {
        // The task is already complete when returned, unlike Firestore's.
        return Tasks.forResult(null);
    }
}
