/*
 * Stand-in for Firebase Cloud Messaging (delivery needs Google's push servers and Play services on
 * a device; FirebaseInstanceIdService is served in no version): only what the app's two push
 * services call.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with each message that the push service delivers. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
