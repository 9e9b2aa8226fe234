/*
 * Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase).
 * onChildMoved is never called: the in-memory queries report a reordered child as changed.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
