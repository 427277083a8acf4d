// Stand-in for Firestore's Query (see FirebaseFirestore): filters, order and limit over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean matches(Map<String, Object> fields);
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters = new ArrayList<>();
    private Comparator<DocumentSnapshot> order;
    private int limit = Integer.MAX_VALUE;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters.addAll(filters);
        query.order = order;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(final String field, Object value) {
        final Object wanted = FirebaseFirestore.normalize(value, null);
        Query query = copy();
        query.filters.add(fields -> fields.containsKey(field) && Objects.equals(fields.get(field), wanted));
        return query;
    }

    /** Like Firestore, leaves out documents that lack the field. */
    public Query whereNotEqualTo(final String field, Object value) {
        final Object unwanted = FirebaseFirestore.normalize(value, null);
        Query query = copy();
        query.filters.add(fields -> fields.get(field) != null && !Objects.equals(fields.get(field), unwanted));
        return query;
    }

    /** Like Firestore, leaves out documents that lack the field. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Query orderBy(final String field, Direction direction) {
        Query query = copy();
        query.filters.add(fields -> fields.get(field) != null);
        // Values of different types throw here; Firestore orders them by type.
        Comparator<DocumentSnapshot> comparator = (a, b) -> ((Comparable) a.get(field)).compareTo(b.get(field));
        // A later orderBy replaces this order; in Firestore it becomes a tie-breaker.
        query.order = direction == Direction.DESCENDING ? comparator.reversed() : comparator;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // There is no check here; Firestore throws for a limit that is not positive.
        query.limit = (int) limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
            String documentPath = document.getKey();
            if (documentPath.startsWith(path + "/") && documentPath.indexOf('/', path.length() + 1) < 0
                    && matches(document.getValue())) {
                found.add(firestore.snapshot(documentPath));
            }
        }
        if (order != null) {
            // Ties keep insertion order here, whereas Firestore breaks them by document id.
            Collections.sort(found, order);
        }
        return firestore.read(new QuerySnapshot(found.subList(0, Math.min(limit, found.size()))));
    }

    private boolean matches(Map<String, Object> fields) {
        for (Filter filter : filters) {
            if (!filter.matches(fields)) {
                return false;
            }
        }
        return true;
    }
}
