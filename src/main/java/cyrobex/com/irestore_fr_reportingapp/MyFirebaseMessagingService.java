/*
 * Turns each incoming Firebase message into a tappable notification built from its data payload.
 * The "message" value fills a custom layout, and the "reportId" value travels as "pushReportId" to
 * NotificationActivity when the notification is tapped.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

@Override
public void onMessageReceived(RemoteMessage remoteMessage) {
        Random rand = new Random();

        // A random id keeps each message as its own notification, since reusing an id would
        // replace the earlier one; collisions are possible but unlikely.
        int notificationId = rand.nextInt();
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("data"));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, NotificationActivity.class);

        Bundle bundle=new Bundle();
        // A missing key gives null, which is passed on as is.
        bundle.putString("pushReportId",remoteMessage.getData().get("reportId"));
        notificationIntent.putExtras(bundle);
        // If NotificationActivity is already on top, it is reused and gets this intent as a new
        // one; activities above it are cleared.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code keeps each PendingIntent distinct. With FLAG_UPDATE_CURRENT, an
        // equal intent under the same code would overwrite the extras of older notifications,
        // since extras do not count toward intent equality.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
        contentView.setImageViewResource(R.id.image, R.mipmap.app_icon);

        contentView.setTextViewText(R.id.text, remoteMessage.getData().get("message"));
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.app_icon) // notification icon
                        .setContent(contentView)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true);

    // Plays the default notification sound; auto-cancel set above removes the notification once it
    // is tapped.
    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());
        }
        }
