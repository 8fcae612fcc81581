// Stand-in for Cloud Firestore: the documents of a collection that pass equality and range filters,
// in orderBy order (then by id), up to a limit; computed on the in-memory documents of Documents.
// A document lacking a filtered or ordered field is left out; a range only matches values of its type.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseStandIns;

import java.util.ArrayList;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String path;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final int limit;

    Query(String path) {
        this(path, Collections.emptyList(), Collections.emptyList(), 0);
    }

    private Query(String path, List<Object[]> filters, List<Object[]> orders, int limit) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query where(String field, String op, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, op, Documents.normalize(value, FirebaseStandIns.now())});
        return new Query(path, more, orders, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    /**
     * No check that the first orderBy is on an inequality filter's field, which Firestore enforces
     * by throwing.
     */
    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(path, filters, more, limit);
    }

    public Query limit(long limit) {
        // A limit of 0 or less means no limit in run(), where Firestore throws
        // IllegalArgumentException for a limit that is not positive.
        return new Query(path, filters, orders, (int) limit);
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete when returned, where Firestore's get() completes later.
        return Tasks.forResult(new QuerySnapshot(this, run()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Documents.Registration registration = new Documents.Registration() {
            @Override
            Object view() {
                return run();
            }

            @Override
            @SuppressWarnings("unchecked")
            void deliver(Object view) {
                listener.onEvent(new QuerySnapshot(Query.this, (List<Map.Entry<String, Map<String, Object>>>) view), null);
            }
        };
        Documents.add(registration);
        return registration;
    }

    /** The matching documents, id and fields, in order. */
    List<Map.Entry<String, Map<String, Object>>> run() {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : Documents.in(path).entrySet()) {
            if (matches(doc.getValue())) found.add(new AbstractMap.SimpleImmutableEntry<>(doc.getKey(), doc.getValue()));
        }
        found.sort((a, b) -> {
            boolean descending = false;
            for (Object[] order : orders) {
                descending = order[1] == Direction.DESCENDING;
                int c = Documents.compare(Documents.field(a.getValue(), (String) order[0]), Documents.field(b.getValue(), (String) order[0]));
                if (c != 0) return descending ? -c : c;
            }
            int c = a.getKey().compareTo(b.getKey());
            return descending ? -c : c;
        });
        return limit > 0 && found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] order : orders) {
            if (!Documents.hasField(data, (String) order[0])) return false;
        }
        for (Object[] filter : filters) {
            if (!Documents.hasField(data, (String) filter[0])) return false;
            Object value = Documents.field(data, (String) filter[0]);
            if (Documents.rank(value) != Documents.rank(filter[2])) return false;
            int c = Documents.compare(value, filter[2]);
            switch ((String) filter[1]) {
                case "==": if (c != 0) return false; break;
                case "<": if (c >= 0) return false; break;
                default: if (c < 0) return false; break;
            }
        }
        return true;
    }
}
