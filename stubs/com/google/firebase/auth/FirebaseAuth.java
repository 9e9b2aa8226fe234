/*
 * Stand-in for Firebase Authentication (a sign-in service, not served here): the signed-in user is
 * the one whose e-mail the system property firebase.auth.email names, or nobody.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("firebase.auth.email");
        return email == null || email.isEmpty() ? null : new FirebaseUser(email);
    }
}
