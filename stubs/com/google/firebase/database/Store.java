// Stand-in for Firebase Realtime Database: the one in-memory JSON tree of the process, its listeners,
// and the rules by which values are stored (numbers as Long or Double, lists as maps keyed by index,
// ServerValue.TIMESTAMP as the clock's time, objects through FirebaseStandIns' mapper, null deletes).
// Nodes are never changed in place: a write copies the maps along its path, so snapshots may keep them.
// The tree starts, and starts again after reset(), from server-data.json beside this file: the nodes that
// the server provides and the app only reads.
package com.google.firebase.database;

import com.google.firebase.FirebaseStandIns;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Store {

    private Store() {
    }

    /** Keys that are 32-bit integers come first, by value; then the others, as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = asIndex(a), ib = asIndex(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Map<String, Object> info = new TreeMap<>(KEYS);
    /** The tree as server-data.json gives it, read once; shared by every reset, as no node changes in place. */
    private static final Object serverData;

    static {
        // These values are fixed here, but in Firebase .info/serverTimeOffset holds the estimated
        // skew between the device clock and the server, and .info/connected turns false while the
        // client is offline.
        info.put("serverTimeOffset", 0L);
        info.put("connected", true);
        try (java.io.InputStream in = Store.class.getResourceAsStream("server-data.json")) {
            serverData = normalize(FirebaseStandIns.MAPPER.readValue(in, Map.class), FirebaseStandIns.now());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("server-data.json", e);
        }
        reset();
    }

    static synchronized void reset() {
        root = serverData;
        for (Registration r : registrations) r.active = false;
        registrations.clear();
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    static synchronized Object get(List<String> path) {
        Object node = root;
        int i = 0;
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = info;
            i = 1;
        }
        for (; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** Writes each value at its path (in order), then tells the listeners what changed. */
    static synchronized void write(List<Map.Entry<List<String>, Object>> writes) {
        // Every write lands here, because no security rules are checked, whereas Firebase can
        // refuse a write that its rules deny.
        long now = FirebaseStandIns.now();
        for (Map.Entry<List<String>, Object> w : writes) {
            if (!w.getKey().isEmpty() && w.getKey().get(0).equals(".info")) continue;
            root = setAt(root, w.getKey(), 0, normalize(w.getValue(), now));
        }
        for (Registration r : new ArrayList<>(registrations)) {
            if (!r.once) r.dispatch(false);
        }
    }

    static void write(List<String> path, Object value) {
        write(Collections.singletonList(new AbstractMap.SimpleImmutableEntry<>(path, value)));
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) copy.putAll(cast(node));
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** A value as the tree holds it. */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if ("timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> node = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Object[]) value = Arrays.asList((Object[]) value);
        if (value instanceof Collection) {
            Map<String, Object> indexed = new HashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) indexed.put(String.valueOf(i++), item);
            return normalize(indexed, now);
        }
        return normalize(FirebaseStandIns.toMap(value), now);
    }

    /** A stored value as the SDK hands it out: HashMaps, ArrayLists (for index keys), Long, Double... */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = cast(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = asIndex(key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(Integer.parseInt(e.getKey()), toPlain(e.getValue()));
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) plain.put(e.getKey(), toPlain(e.getValue()));
        return plain;
    }

    /** Order of values for orderByChild/orderByValue: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static Integer asIndex(String key) {
        if (key.isEmpty() || key.length() > 11 || (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0")))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }

    static synchronized void add(Registration r) {
        registrations.add(r);
        r.dispatch(true);
    }

    static synchronized void remove(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.describe().equals(query.describe())) {
                r.active = false;
                it.remove();
            }
        }
    }

    /** A listener on a query: what it was last told, and the events that tell it what changed. */
    static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        volatile boolean active = true;
        private Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        /** Called with the store's lock held. */
        void dispatch(boolean initial) {
            // Nothing in this stub calls onCancelled, which Firebase calls when the server refuses
            // a listener, such as for lacking read permission.
            if (listener instanceof ValueEventListener) {
                Object view = query.view();
                if (!initial && Objects.equals(view, last)) return;
                last = view;
                DataSnapshot snapshot = query.snapshot(view);
                ValueEventListener l = (ValueEventListener) listener;
                FirebaseStandIns.onMain(() -> {
                    if (!active) return;
                    if (once) {
                        synchronized (Store.class) {
                            active = false;
                            registrations.remove(this);
                        }
                    }
                    l.onDataChange(snapshot);
                });
                return;
            }
            List<Map.Entry<String, Object>> now = query.children(get(query.path));
            @SuppressWarnings("unchecked")
            List<Map.Entry<String, Object>> before = initial || last == null ? Collections.emptyList() : (List<Map.Entry<String, Object>>) last;
            if (now.equals(before)) return;
            last = now;
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> old = new HashMap<>();
            List<String> oldCommon = new ArrayList<>(), newCommon = new ArrayList<>();
            for (Map.Entry<String, Object> e : before) old.put(e.getKey(), e.getValue());
            Map<String, Object> fresh = new HashMap<>();
            for (Map.Entry<String, Object> e : now) {
                fresh.put(e.getKey(), e.getValue());
                if (old.containsKey(e.getKey())) newCommon.add(e.getKey());
            }
            for (Map.Entry<String, Object> e : before) {
                if (fresh.containsKey(e.getKey())) {
                    oldCommon.add(e.getKey());
                } else {
                    DataSnapshot gone = new DataSnapshot(query.getRef().child(e.getKey()), e.getValue(), null);
                    post(() -> l.onChildRemoved(gone));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now) {
                String key = e.getKey();
                String prev = previous;
                previous = key;
                DataSnapshot snapshot = new DataSnapshot(query.getRef().child(key), e.getValue(), null);
                if (!old.containsKey(key)) {
                    post(() -> l.onChildAdded(snapshot, prev));
                } else if (!old.get(key).equals(e.getValue())) {
                    post(() -> l.onChildChanged(snapshot, prev));
                    int at = newCommon.indexOf(key);
                    int was = oldCommon.indexOf(key);
                    String newBefore = at > 0 ? newCommon.get(at - 1) : null;
                    String oldBefore = was > 0 ? oldCommon.get(was - 1) : null;
                    if (!Objects.equals(newBefore, oldBefore)) post(() -> l.onChildMoved(snapshot, prev));
                }
            }
        }

        private void post(Runnable event) {
            FirebaseStandIns.onMain(() -> {
                if (active) event.run();
            });
        }
    }
}
