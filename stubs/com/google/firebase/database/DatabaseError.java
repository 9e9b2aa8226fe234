/*
 * Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase). The
 * in-memory tree never cancels a listener, so no error is ever raised.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
