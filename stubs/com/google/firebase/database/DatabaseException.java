/*
 * Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase):
 * what it throws for a path that Firebase refuses.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
