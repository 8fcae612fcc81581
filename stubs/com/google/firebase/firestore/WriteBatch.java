// Stand-in for Cloud Firestore: writes gathered, then applied together by commit() (all or none).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final List<String> paths = new ArrayList<>();
    private final List<Documents.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    private WriteBatch add(DocumentReference document, Documents.Write write) {
        paths.add(document.path);
        writes.add(write);
        return this;
    }

    public WriteBatch set(DocumentReference document, Object data) {
        Map<String, Object> fields = Documents.fields(data);
        return add(document, old -> fields);
    }

    public WriteBatch set(DocumentReference document, Object data, SetOptions options) {
        Map<String, Object> fields = Documents.fields(data);
        return add(document, old -> options.merge ? DocumentReference.merged(old, fields) : fields);
    }

    public WriteBatch update(DocumentReference document, Map<String, Object> data) {
        return add(document, old -> DocumentReference.updated(old, data));
    }

    public WriteBatch delete(DocumentReference document) {
        return add(document, old -> null);
    }

    public Task<Void> commit() {
        try {
            Documents.commit(paths, writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
