// Stand-in for Firebase Realtime Database: the entry point to the process's one in-memory tree.
// Tests empty it through com.google.firebase.FirebaseStandIns.reset() and read it at once through
// valueAt(path).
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

    /**
     * For tests and the backend stand-in: the plain value at a path ("a/b/c"), read at once, as
     * DataSnapshot.getValue() gives it (null when nothing is there).
     */
    public static Object valueAt(String path) {
        return Store.toPlain(Store.get(Store.split(path)));
    }

    /** For com.google.firebase.FirebaseStandIns.reset() (tests). */
    public static void reset() {
        Store.reset();
    }
}
