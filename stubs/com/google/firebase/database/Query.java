/*
 * Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase): a
 * place in the tree, optionally ordered by a child, filtered to one value and cut to the last n.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final String equal;
    private final int last;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equal, int last) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.last = last;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, equal, last);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, last);
    }

    /**
     * Zero or a negative limit means no cut here, whereas Firebase's limitToLast throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, equal, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener);
    }

    /**
     * Calls back at once on the calling thread, whereas Firebase always delivers this event later,
     * on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(key(), result()));
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** What this query sees now: the node itself, or its children ordered, filtered and cut. */
    @SuppressWarnings("unchecked")
    Object result() {
        Object node = db.read(path);
        if (!(node instanceof Map) || orderBy == null && equal == null && last == 0) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            children.sort((a, b) -> {
                int c = compare(field(a.getValue()), field(b.getValue()));
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            });
        }
        if (equal != null) {
            children.removeIf(e -> !equal.equals(field(e.getValue())));
        }
        if (last > 0 && children.size() > last) {
            children = children.subList(children.size() - last, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object field(Object child) {
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    /** Firebase's order of values: null, booleans, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : a.toString().compareTo(b.toString());
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
