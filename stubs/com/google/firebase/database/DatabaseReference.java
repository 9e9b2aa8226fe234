/*
 * Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, 0);
    }

    /** Takes "a/b" paths; empty segments are skipped. Like Firebase, refuses ".", "#", "$", "[" and "]". */
    public DatabaseReference child(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + path);
        }
        List<String> child = new ArrayList<>(this.path);
        child.addAll(split(path));
        return new DatabaseReference(db, child);
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        return db.update(path, values);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
