// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): a path in the
// in-process tree of FirebaseDatabase plus ordering (orderByChild), a range (startAt/endAt) and a
// limit (limitToFirst/limitToLast). Listeners get their callbacks on the main looper.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase repo;
    final List<String> path;
    private final String orderByChild;
    private final boolean hasStart;
    private final Object startValue;
    private final boolean hasEnd;
    private final Object endValue;
    private final int limit;
    private final boolean limitLast;

    Query(FirebaseDatabase repo, List<String> path) {
        this(repo, path, null, false, null, false, null, 0, false);
    }

    private Query(FirebaseDatabase repo, List<String> path, String orderByChild, boolean hasStart, Object startValue,
                  boolean hasEnd, Object endValue, int limit, boolean limitLast) {
        this.repo = repo;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderByChild = orderByChild;
        this.hasStart = hasStart;
        this.startValue = startValue;
        this.hasEnd = hasEnd;
        this.endValue = endValue;
        this.limit = limit;
        this.limitLast = limitLast;
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        repo.addValueListener(this, listener);
        return listener;
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        repo.addChildListener(this, listener);
        return listener;
    }

    /** Answers once with the data as it is now; removing the listener does not stop that answer. */
    public void addListenerForSingleValueEvent(@NonNull final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getRef(), repo.read(this));
        repo.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        repo.removeListener(this, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        repo.removeListener(this, listener);
    }

    /** Every path is always held locally here, so there is nothing more to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    @NonNull
    public Query orderByChild(@NonNull String path) {
        // A second ordering call here just replaces the first one. The SDK instead throws an
        // IllegalArgumentException when orderBy calls are combined.
        return new Query(repo, this.path, path, hasStart, startValue, hasEnd, endValue, limit, limitLast);
    }

    @NonNull
    public Query startAt(String value) {
        // Setting a start bound twice here only replaces the earlier bound, and the same goes for
        // endAt. The SDK throws when startAt or endAt is called more than once on one query.
        return new Query(repo, path, orderByChild, true, value, hasEnd, endValue, limit, limitLast);
    }

    @NonNull
    public Query endAt(String value) {
        return new Query(repo, path, orderByChild, hasStart, startValue, true, value, limit, limitLast);
    }

    @NonNull
    public Query limitToFirst(int limit) {
        // Here a limit of zero or below is accepted and means no limit, and a later limit call
        // overwrites an earlier one. The SDK throws for a limit that is not positive and for a
        // query that already has a limit; the same holds for limitToLast.
        return new Query(repo, path, orderByChild, hasStart, startValue, hasEnd, endValue, limit, false);
    }

    @NonNull
    public Query limitToLast(int limit) {
        return new Query(repo, path, orderByChild, hasStart, startValue, hasEnd, endValue, limit, true);
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    boolean isDefault() {
        return orderByChild == null && !hasStart && !hasEnd && limit == 0;
    }

    boolean sameParams(Query other) {
        return Objects.equals(orderByChild, other.orderByChild) && hasStart == other.hasStart
                && Objects.equals(startValue, other.startValue) && hasEnd == other.hasEnd
                && Objects.equals(endValue, other.endValue) && limit == other.limit && limitLast == other.limitLast;
    }

    /** The part of node this query sees, its children in the query's order. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (isDefault() || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int cmp = compareValues(indexValue(a.getValue()), indexValue(b.getValue()));
                return cmp != 0 ? cmp : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = indexValue(child.getValue());
            if (hasStart && compareValues(value, startValue) < 0) continue;
            if (hasEnd && compareValues(value, endValue) > 0) continue;
            inRange.add(child);
        }
        if (limit > 0 && inRange.size() > limit) {
            inRange = limitLast ? inRange.subList(inRange.size() - limit, inRange.size()) : inRange.subList(0, limit);
        }
        if (inRange.isEmpty()) return null;
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : inRange) result.put(child.getKey(), child.getValue());
        return result;
    }

    /** The value a child is ordered by: the child at orderByChild, or nothing (key order). */
    private Object indexValue(Object child) {
        return orderByChild == null ? null : FirebaseDatabase.getAt(child, FirebaseDatabase.parsePath(orderByChild));
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
