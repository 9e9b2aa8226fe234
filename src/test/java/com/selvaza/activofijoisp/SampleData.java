/*
 * Shared fixture for the Robolectric tests. load signs the user in through a system property and
 * writes the ISP subtree read from a JSON file into the database singleton. ref and read give
 * tests direct access to that tree, and tapRow drives a ListView click.
 * FirebaseDatabase.getInstance returns one instance for the whole process, so load only overwrites
 * the ISP key and leaves other top-level keys as earlier tests left them.
 */
package com.selvaza.activofijoisp;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: puts stubs/sample-data.json back into the database stand-in and signs in ana. */
final class SampleData {

    static final String USER = "ana@isp.com";

    static void load() throws Exception {
        // Must run before any activity starts, so that the signed-in e-mail it reads is USER.
        System.setProperty("firebase.auth.email", USER);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));
        // A Map value under a single key replaces the whole ISP node, so anything an earlier test
        // wrote under ISP is discarded.
        FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("ISP", toMap(json.getJSONObject("ISP"))));
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects become maps recursively; strings, numbers and arrays are kept as
            // JSONObject returns them.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener hand its snapshot out; read returns
        // null unless the callback runs before addListenerForSingleValueEvent returns.
        DataSnapshot[] result = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return result[0];
    }

    /** Lays the list out and taps row position, as a finger would. */
    static void tapRow(ListView list, int position) {
        // Without measure and layout the ListView creates no row views and getChildAt returns
        // null; an exact 480 by 4000 box is tall enough for the sample rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Runs work the click posted to the main looper, such as starting the next activity,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
