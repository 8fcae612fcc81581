// Stand-in for Cloud Firestore: a document's fields when it was read. toObject maps through
// FirebaseStandIns' mapper (Dates travel as their millis there).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseStandIns;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    public Object get(String field) {
        return data == null ? null : Documents.field(data, field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /**
     * The same plain cast applies to a field that holds no Date.
     */
    public Date getDate(String field) {
        return (Date) get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseStandIns.fromValue(millis(data), valueType);
    }

    private static Object millis(Object value) {
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(millis(item));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), millis(e.getValue()));
            return map;
        }
        return value;
    }
}
