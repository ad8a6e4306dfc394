/*
 * Stand-in for Firebase Cloud Messaging (delivery needs Google's push servers and Play services on
 * a device; FirebaseInstanceIdService is served in no version): only what the app's two push
 * services call.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Called when this install's token is made or changed. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
