/*
 * Receives new Firebase Cloud Messaging registration tokens and stores each one in the app's
 * private preferences under "pushNotificationToken", then hands it to sendRegistrationToServer.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {
        // Called when the token is created or changes; getToken returns the current one.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("devlog","Refreshed token received");
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("pushNotificationToken", refreshedToken);
        // commit writes synchronously, so the token is saved before the next step runs.
        editor.commit();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
