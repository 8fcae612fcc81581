// Stand-in for Firebase Storage: the entry point to the stand-in's file store, which keeps each object
// as a file under the app's cache folder (cache/firebase-storage/<path, URL-encoded>) and its metadata
// in memory.
// Tests empty it through com.google.firebase.FirebaseStandIns.reset().
package com.google.firebase.storage;

import com.google.firebase.FirebaseStandIns;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    static final Map<String, StorageMetadata> metadata = new ConcurrentHashMap<>();

    private long maxUploadRetryTimeMillis = 600000;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(Collections.emptyList());
    }

    /** Kept; uploads to the stand-in never retry. */
    public long getMaxUploadRetryTimeMillis() {
        return maxUploadRetryTimeMillis;
    }

    public void setMaxUploadRetryTimeMillis(long maxUploadRetryTimeMillis) {
        this.maxUploadRetryTimeMillis = maxUploadRetryTimeMillis;
    }

    static File folder() {
        return new File(FirebaseStandIns.context().getCacheDir(), "firebase-storage");
    }

    /** For com.google.firebase.FirebaseStandIns.reset() (tests). */
    public static void reset() {
        metadata.clear();
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }
}
