// Stand-in for Cloud Firestore: the process's one in-memory set of documents, keyed by path
// ("collection/id/subcollection/id"), and the snapshot listeners. Field values are stored as Firestore
// holds them: Long for whole numbers, Double, Boolean, String, Date, List and Map; objects go through
// FirebaseStandIns' mapper; a null @ServerTimestamp Date and FieldValue.serverTimestamp() become the
// clock's time, FieldValue.delete() removes the field.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseStandIns;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Documents {

    private Documents() {
    }

    private static final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private static final List<Registration> registrations = new ArrayList<>();

    static synchronized void reset() {
        documents.clear();
        for (Registration r : registrations) r.active = false;
        registrations.clear();
    }

    static synchronized Map<String, Object> get(String path) {
        return documents.get(path);
    }

    /** The documents directly in a collection, by id. */
    static synchronized Map<String, Map<String, Object>> in(String collectionPath) {
        Map<String, Map<String, Object>> found = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            String id = e.getKey().substring(prefix.length());
            if (id.indexOf('/') < 0) found.put(id, e.getValue());
        }
        return found;
    }

    /** A write: the document's new fields, given its old ones. */
    interface Write {
        Map<String, Object> apply(Map<String, Object> old) throws FirebaseFirestoreException;
    }

    /** Applies the write to the document, then tells the listeners. */
    static synchronized void write(String path, Write write) throws FirebaseFirestoreException {
        documents.put(path, write.apply(documents.get(path)));
        for (Registration r : new ArrayList<>(registrations)) r.dispatch(false);
    }

    /** An object's fields as stored, with the server's time in its empty @ServerTimestamp fields. */
    static Map<String, Object> fields(Object data) {
        long now = FirebaseStandIns.now();
        Map<String, Object> map;
        if (data instanceof Map) {
            map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) map.put(String.valueOf(e.getKey()), e.getValue());
        } else {
            map = FirebaseStandIns.toMap(data);
            for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                List<AccessibleObject> members = new ArrayList<>();
                for (Field f : c.getDeclaredFields()) members.add(f);
                for (Method m : c.getDeclaredMethods()) members.add(m);
                for (AccessibleObject member : members) {
                    if (!member.isAnnotationPresent(ServerTimestamp.class)) continue;
                    PropertyName renamed = member.getAnnotation(PropertyName.class);
                    String name = renamed != null ? renamed.value() : propertyName(member);
                    if (map.containsKey(name) && map.get(name) == null) map.put(name, new Date(now));
                }
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() != FieldValue.DELETE) stored.put(e.getKey(), normalize(e.getValue(), now));
        }
        return stored;
    }

    private static String propertyName(AccessibleObject member) {
        if (member instanceof Field) return ((Field) member).getName();
        String name = ((Method) member).getName().replaceFirst("^(get|set|is)", "");
        return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date) return value;
        if (value == FieldValue.SERVER_TIMESTAMP) return new Date(now);
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(normalize(item, now));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), normalize(e.getValue(), now));
            }
            return map;
        }
        return normalize(FirebaseStandIns.toMap(value), now);
    }

    /** A field by its dotted path. */
    static Object field(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String segment : fieldPath.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return value;
    }

    static boolean hasField(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) return false;
            value = ((Map<?, ?>) value).get(segment);
        }
        return true;
    }

    /** Firestore's order of values: null, booleans, numbers, dates, strings, lists, maps. */
    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            // Double.compare puts NaN after every other number, whereas Firestore sorts NaN before
            // all other numbers.
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Date) a).compareTo((Date) b);
            case 4: return ((String) a).compareTo((String) b);
            // Lists and maps that differ are ordered here by hash code, which is arbitrary,
            // whereas Firestore compares arrays element by element and maps by their keys and
            // values.
            default: return Objects.equals(a, b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
        }
    }

    static synchronized void add(Registration r) {
        registrations.add(r);
        r.dispatch(true);
    }

    static synchronized void remove(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    /** A snapshot listener: on a document or a query, with what it was last told. */
    abstract static class Registration implements ListenerRegistration {
        volatile boolean active = true;
        private Object last;

        /** What the listener sees now; compared with what it saw, to tell only of changes. */
        abstract Object view();

        abstract void deliver(Object view);

        void dispatch(boolean initial) {
            Object view = view();
            if (!initial && Objects.equals(view, last)) return;
            last = view;
            FirebaseStandIns.onMain(() -> {
                if (active) deliver(view);
            });
        }

        @Override
        public void remove() {
            Documents.remove(this);
        }
    }
}
