// Stand-in for Firebase Realtime Database: a location with an ordering, a range and a limit, computed
// on the in-memory tree of Store. Listeners are called on the main thread: at once with the current
// data, then on every change, until removed.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    private static final int BY_KEY = 1, BY_CHILD = 2, BY_VALUE = 3;
    private static final Object NONE = new Object();

    final List<String> path;
    private final int orderBy;
    private final List<String> orderChild;
    private final Object start, end;
    private final int limit;
    private final boolean limitFirst;

    Query(List<String> path) {
        this(path, 0, null, NONE, NONE, 0, true);
    }

    private Query(List<String> path, int orderBy, List<String> orderChild, Object start, Object end, int limit, boolean limitFirst) {
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.limitFirst = limitFirst;
    }

    public Query orderByChild(String child) {
        return new Query(path, BY_CHILD, Store.split(child), start, end, limit, limitFirst);
    }

    public Query orderByKey() {
        return new Query(path, BY_KEY, null, start, end, limit, limitFirst);
    }

    public Query orderByValue() {
        return new Query(path, BY_VALUE, null, start, end, limit, limitFirst);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, orderChild, value, end, limit, limitFirst);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, orderChild, value, end, limit, limitFirst);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, orderChild, start, value, limit, limitFirst);
    }

    public Query endAt(double value) {
        return new Query(path, orderBy, orderChild, start, value, limit, limitFirst);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, orderChild, value, value, limit, limitFirst);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, orderChild, value, value, limit, limitFirst);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderBy, orderChild, value, value, limit, limitFirst);
    }

    public Query limitToFirst(int limit) {
        return new Query(path, orderBy, orderChild, start, end, limit, true);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, orderChild, start, end, limit, false);
    }

    /** Accepted: the stand-in's data is always at hand. */
    public void keepSynced(boolean keepSynced) {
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
        return orderBy == 0 && start == NONE && end == NONE && limit == 0;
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
        if (orderBy == BY_CHILD || orderBy == BY_VALUE) {
            children.sort(((Comparator<Map.Entry<String, Object>>) (a, b) ->
                    Store.compareValues(sortValue(a.getValue()), sortValue(b.getValue()))).thenComparing(byKey));
        }
        children.removeIf(e -> (start != NONE && compareTo(e, start) < 0) || (end != NONE && compareTo(e, end) > 0));
        if (limit > 0 && children.size() > limit) {
            children = limitFirst ? children.subList(0, limit) : children.subList(children.size() - limit, children.size());
        }
        return new ArrayList<>(children);
    }

    private int compareTo(Map.Entry<String, Object> child, Object bound) {
        if (orderBy == BY_CHILD || orderBy == BY_VALUE) return Store.compareValues(sortValue(child.getValue()), bound);
        return Store.KEYS.compare(child.getKey(), String.valueOf(bound));
    }

    private Object sortValue(Object node) {
        if (orderBy == BY_VALUE) return node;
        for (String segment : orderChild) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Identifies the query, so that a listener is removed from the query it was added to. */
    String describe() {
        return "/" + String.join("/", path) + "?" + orderBy + orderChild + (start == NONE ? "," : "=" + start)
                + (end == NONE ? "," : "=" + end) + limit + limitFirst;
    }
}
