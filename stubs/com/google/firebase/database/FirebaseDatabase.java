/*
 * In-memory replacement for the Firebase Realtime Database (the service and its client library are
 * not served here). One tree per process, filled at first use from the JSON file that the system
 * property firebase.database.json names (empty when unset). Writes merge into the tree; live
 * listeners hear of each write that changes what their query sees, child events before value
 * events, synchronously on the writing thread, until they are removed.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.json");
            if (file != null && !file.isEmpty()) {
                try {
                    instance.root.putAll(fromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"))));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot load " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    private static Map<String, Object> fromJson(JSONObject json) {
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                value = fromJson((JSONObject) value);
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            if (value != null && value != JSONObject.NULL) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** A deep copy of the value at path, or null when nothing is there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            Object child = copy(e.getValue());
            if (child != null && !(child instanceof Map && ((Map<?, ?>) child).isEmpty())) {
                map.put(e.getKey(), child);
            }
        }
        return map;
    }

    /** Merges values (keys may be paths) under path in one write: null deletes, a Map replaces. */
    Task<Void> update(List<String> path, Map<String, Object> values) {
        synchronized (this) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                List<String> target = new ArrayList<>(path);
                target.addAll(DatabaseReference.split(e.getKey()));
                set(target, copy(e.getValue()));
            }
        }
        List<Registration> current = new ArrayList<>(registrations);
        for (Registration r : current) {
            if (r.listener instanceof ChildEventListener && registrations.contains(r)) {
                r.fire();
            }
        }
        for (Registration r : current) {
            if (r.listener instanceof ValueEventListener && registrations.contains(r)) {
                r.fire();
            }
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private void set(List<String> path, Object value) {
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object next = node.get(key);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(key, next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // Firebase keeps no empty node: prune the parents the removal emptied.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    void listen(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        r.fire();
    }

    /** Stops the listener: it hears of no write after this, even one being reported now. */
    void unlisten(Object listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    /** A live listener and what its query showed it last. */
    private static class Registration {
        final Query query;
        final Object listener;
        Object last;
        boolean started;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void fire() {
            Object before = last;
            Object now = query.result();
            boolean first = !started;
            started = true;
            last = now;
            if (listener instanceof ValueEventListener) {
                if (first || !Objects.equals(before, now)) {
                    ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), now));
                }
                return;
            }
            ChildEventListener children = (ChildEventListener) listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> cur = now instanceof Map ? (Map<?, ?>) now : new TreeMap<>();
            for (Map.Entry<?, ?> e : old.entrySet()) {
                if (!cur.containsKey(e.getKey())) {
                    children.onChildRemoved(new DataSnapshot((String) e.getKey(), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> e : cur.entrySet()) {
                DataSnapshot child = new DataSnapshot((String) e.getKey(), e.getValue());
                if (!old.containsKey(e.getKey())) {
                    children.onChildAdded(child, previous);
                } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                    children.onChildChanged(child, previous);
                }
                previous = (String) e.getKey();
            }
        }
    }
}
