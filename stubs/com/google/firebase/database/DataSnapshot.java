// Stand-in for Firebase Realtime Database: the data at a location when an event fired. Children come
// in the query's order (key order when no query ordered them); getValue(Class) maps through
// FirebaseStandIns' object mapper.
package com.google.firebase.database;

import com.google.firebase.FirebaseStandIns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return Store.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (node == null) return null;
        try {
            return FirebaseStandIns.fromValue(Store.toPlain(node), valueType);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value to " + valueType.getName(), e);
        }
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        Map<String, Object> map = Store.cast(node);
        for (String key : order != null ? order : new ArrayList<>(map.keySet())) {
            children.add(new DataSnapshot(ref.child(key), map.get(key), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
