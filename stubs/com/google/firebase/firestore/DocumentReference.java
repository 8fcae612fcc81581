// Stand-in for Cloud Firestore: one document of the in-memory store. Writes land at once and their
// Tasks complete at once; update() of a missing document fails with NOT_FOUND.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, Documents.get(path)));
    }

    public Task<Void> set(Object data) {
        // A FieldValue.delete() in the data is silently dropped here, whereas Firestore rejects it
        // in a set() without merge.
        return write(old -> Documents.fields(data));
    }

    public Task<Void> set(Object data, SetOptions options) {
        // A FieldValue.delete() value is dropped by Documents.fields before merging, so the field
        // keeps its old value, whereas Firestore removes that field in a merge.
        return write(old -> options.merge ? merged(old, Documents.fields(data)) : Documents.fields(data));
    }

    /** Each key is a field path ("a" or "a.b"); FieldValue.delete() removes the field. */
    public Task<Void> update(Map<String, Object> data) {
        return write(old -> updated(old, data));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Documents.Registration registration = new Documents.Registration() {
            @Override
            Object view() {
                return Documents.get(path);
            }

            @Override
            @SuppressWarnings("unchecked")
            void deliver(Object view) {
                listener.onEvent(new DocumentSnapshot(DocumentReference.this, (Map<String, Object>) view), null);
            }
        };
        Documents.add(registration);
        return registration;
    }

    private Task<Void> write(Documents.Write write) {
        try {
            Documents.write(path, write);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    static Map<String, Object> updated(Map<String, Object> old, Map<String, Object> data) throws FirebaseFirestoreException {
        if (old == null) {
            throw new FirebaseFirestoreException("No document to update", FirebaseFirestoreException.Code.NOT_FOUND);
        }
        Map<String, Object> fields = deepCopy(old);
        Map<String, Object> values = Documents.fields(data);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String[] segments = e.getKey().split("\\.");
            Map<String, Object> parent = fields;
            for (int i = 0; i < segments.length - 1; i++) {
                Object child = parent.get(segments[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    parent.put(segments[i], child);
                }
                parent = cast(child);
            }
            String last = segments[segments.length - 1];
            if (e.getValue() == FieldValue.DELETE) parent.remove(last);
            else parent.put(last, values.get(e.getKey()));
        }
        return fields;
    }

    static Map<String, Object> merged(Map<String, Object> old, Map<String, Object> fields) {
        Map<String, Object> result = old == null ? new LinkedHashMap<>() : deepCopy(old);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object before = result.get(e.getKey());
            if (before instanceof Map && e.getValue() instanceof Map) {
                result.put(e.getKey(), merged(cast(before), cast(e.getValue())));
            } else {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    private static Map<String, Object> deepCopy(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            copy.put(e.getKey(), e.getValue() instanceof Map ? deepCopy(cast(e.getValue())) : e.getValue());
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}
