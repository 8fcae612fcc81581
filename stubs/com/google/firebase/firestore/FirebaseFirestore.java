// Stand-in for Cloud Firestore: the entry point to the process's one in-memory document store.
// Tests empty it through com.google.firebase.FirebaseStandIns.reset().
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Accepted: the stand-in's documents live in memory. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        // Unlike Firestore, the path is not checked here for a null value or an odd number of
        // segments.
        return new CollectionReference(collectionPath);
    }

    /** For com.google.firebase.FirebaseStandIns.reset() (tests). */
    public static void reset() {
        Documents.reset();
    }
}
