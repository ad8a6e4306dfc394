package cyrobex.com.irestore_fr_reportingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Support.reset();
    }

    /** Delivers a push message and returns the intent that a tap on its notification opens. */
    Intent push(String reportId) {
        Map<String, String> data = new HashMap<>();
        data.put("reportId", reportId);
        data.put("message", "New damage report near you");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("m1", data));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        TextView text = notification.contentView.apply(context, null).findViewById(R.id.text);
        assertEquals("New damage report near you", text.getText().toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationTapOpensTheReport() throws Exception {
        Intent tap = push("r21");
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent[] details = new Intent[1];
        Support.waitFor(() -> (details[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ViewReportDetails.class.getName(), details[0].getComponent().getClassName());
        assertEquals("Ana Lopez", details[0].getStringExtra("name"));
        assertEquals("POLE/Pole broken", details[0].getStringExtra("damageType"));
        assertEquals("[Flood, Urgent]", details[0].getStringArrayListExtra("tagsName").toString());
        assertEquals("GA", details[0].getStringExtra("stateShortName"));
        assertEquals("Atlanta", details[0].getStringExtra("city"));
        assertTrue(activity.isFinishing());

        NotificationActivity noSubType = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(context, NotificationActivity.class).putExtra("pushReportId", "r17")).setup().get();
        Support.waitFor(() -> (details[0] = shadowOf(noSubType).getNextStartedActivity()) != null);
        assertEquals("FIRE/", details[0].getStringExtra("damageType"));
    }

    @Test
    public void messageWithoutReportIdStillNotifies() {
        assertNull(push(null).getStringExtra("pushReportId"));
    }

    @Test
    public void unknownReportAndServerErrorAreSaid() throws Exception {
        NotificationActivity unknown = Robolectric.buildActivity(NotificationActivity.class, push("r99")).setup().get();
        Support.waitFor(unknown::isFinishing);
        assertEquals("No Report", ShadowToast.getTextOfLatestToast());
        NotificationActivity invalid = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(context, NotificationActivity.class).putExtra("pushReportId", "r-21")).setup().get();
        Support.waitFor(invalid::isFinishing);
        assertEquals("Invalid report id: r-21", ShadowToast.getTextOfLatestToast());

        String reports = Utils.getNotificationReportFromID;
        Utils.getNotificationReportFromID = System.getProperty("reportsServer") + "images/";
        try {
            NotificationActivity notJson = Robolectric.buildActivity(NotificationActivity.class,
                    new Intent(context, NotificationActivity.class).putExtra("pushReportId", "thumb1.png")).setup().get();
            Support.waitFor(notJson::isFinishing);
        } finally {
            Utils.getNotificationReportFromID = reports;
        }
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.progress.isShowing());
    }

    @Test
    public void tokenRefreshStoresTheToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("pushNotificationToken", null);
        assertNotNull(token);
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), token);
    }
}
