// Stand-in for Cloud Firestore: a query's result, in the query's order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(Query query, List<Map.Entry<String, Map<String, Object>>> found) {
        for (Map.Entry<String, Map<String, Object>> e : found) {
            documents.add(new QueryDocumentSnapshot(new DocumentReference(query.path + "/" + e.getKey()), e.getValue()));
        }
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    /**
     * This iterator's remove() deletes from the snapshot itself, while Firestore's iterator throws
     * UnsupportedOperationException.
     */
    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
