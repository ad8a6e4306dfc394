/*
 * Stand-in for Firebase Cloud Messaging (delivery needs Google's push servers and Play services on
 * a device; FirebaseInstanceIdService is served in no version): only what the app's two push
 * services call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** This install's token: made once, then kept. */
    public String getToken() {
        return token;
    }
}
