// Stand-in for Firebase Realtime Database: the entry point to the process's one in-memory tree.
// Tests empty it through com.google.firebase.FirebaseStandIns.reset().
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Accepted: the tree lives in memory for the life of the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    /** For com.google.firebase.FirebaseStandIns.reset() (tests). */
    public static void reset() {
        Store.reset();
    }
}
