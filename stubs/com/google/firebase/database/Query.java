// Stand-in for Firebase Realtime Database: a location with an ordering by a child, an equal value and a
// limit, computed on the in-memory tree of Store. Listeners are called on the main thread: at once with the current
// data, then on every change, until removed.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final List<String> orderChild;
    private final String equal;
    private final int limit;

    Query(List<String> path) {
        this(path, null, null, 0);
    }

    private Query(List<String> path, List<String> orderChild, String equal, int limit) {
        this.path = path;
        this.orderChild = orderChild;
        this.equal = equal;
        this.limit = limit;
    }

    /**
     * A second ordering replaces the first; the SDK throws when orderBy is called twice.
     */
    public Query orderByChild(String child) {
        return new Query(path, Store.split(child), equal, limit);
    }

    /**
     * A second value replaces the first; the SDK throws when a start or end is already set.
     */
    public Query equalTo(String value) {
        return new Query(path, orderChild, value, limit);
    }

    /**
     * Any limit is accepted, and 0 or less means none; the SDK throws IllegalArgumentException for
     * a non-positive limit or a second limit.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, orderChild, equal, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.add(new Store.Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.add(new Store.Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.add(new Store.Registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.remove(this, listener);
    }

    private boolean isPlainLocation() {
        return orderChild == null && equal == null && limit == 0;
    }

    /** What a value listener sees: the node itself, or the query's children in order. */
    Object view() {
        Object node = Store.get(path);
        return isPlainLocation() ? node : children(node);
    }

    DataSnapshot snapshot(Object view) {
        if (isPlainLocation()) return new DataSnapshot(getRef(), view, null);
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = (List<Map.Entry<String, Object>>) view;
        TreeMap<String, Object> value = new TreeMap<>(Store.KEYS);
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, Object> e : children) {
            value.put(e.getKey(), e.getValue());
            order.add(e.getKey());
        }
        return new DataSnapshot(getRef(), value.isEmpty() ? null : value, order);
    }

    /** The children of a node that the query keeps, in the query's order. */
    List<Map.Entry<String, Object>> children(Object node) {
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        for (Map.Entry<String, Object> e : Store.cast(node).entrySet()) {
            children.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue()));
        }
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Store.KEYS.compare(a.getKey(), b.getKey());
        if (orderChild != null) {
            children.sort(((Comparator<Map.Entry<String, Object>>) (a, b) ->
                    Store.compareValues(sortValue(a.getValue()), sortValue(b.getValue()))).thenComparing(byKey));
        }
        if (equal != null) children.removeIf(e -> Store.compareValues(sortValue(e.getValue()), equal) != 0);
        if (limit > 0 && children.size() > limit) children = children.subList(0, limit);
        return new ArrayList<>(children);
    }

    private Object sortValue(Object node) {
        for (String segment : orderChild) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Identifies the query, so that a listener is removed from the query it was added to. */
    String describe() {
        return "/" + String.join("/", path) + "?" + orderChild + "=" + equal + "," + limit;
    }
}
