/*
 * Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase): an
 * unchanging copy of one place in the tree.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** Fills a new T through its setters, matched to the keys ignoring case; other keys are skipped. */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Method m : type.getMethods()) {
                if (!m.getName().startsWith("set") || m.getParameterCount() != 1) {
                    continue;
                }
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (m.getName().substring(3).equalsIgnoreCase((String) e.getKey())) {
                        Object v = e.getValue();
                        // A String setter receives String.valueOf of any value, so a number fills
                        // it, whereas Firebase throws DatabaseException when converting a
                        // non-string to String.
                        m.invoke(bean, m.getParameterTypes()[0] == String.class ? String.valueOf(v) : v);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + key + " into " + type.getName(), e);
        }
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String name = key;
        for (String k : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
            name = k;
        }
        return new DataSnapshot(name, node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
