package cyrobex.com.irestore_fr_reportingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Support.reset();
    }

    int logoWidth(SplashClient splash) {
        return ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.client_logo)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void logoFromTheSavedFileThenHomeAfterThreeSeconds() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/DamageAssistant/TenantLogo");
        folder.mkdirs();
        Files.copy(ReportServer.class.getResourceAsStream("images/logo.png"), new File(folder, "tenant.png").toPath());
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("imageName", "tenant.png").commit();
        SplashClient splash = Robolectric.buildActivity(SplashClient.class).create().get();
        assertEquals(120, logoWidth(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(Support.nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(HomeActivity.class.getName(), Support.nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(Utils.reportSubmitted);
    }

    @Test
    public void newUserLogoIsDownloadedIntoTheCache() throws Exception {
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean("isNewUser", true).putString("imageURL", Utils.serverURL + "images/logo.png").commit();
        SplashClient splash = Robolectric.buildActivity(SplashClient.class).setup().get();
        Support.waitFor(() -> ((ImageView) splash.findViewById(R.id.client_logo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(120, logoWidth(splash));
        assertEquals(1, context.getCacheDir().listFiles().length);
    }

    @Test
    public void permissionsOnlyTheMissingOnesAreAskedInOneRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(PermissionsActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE, "
                + "android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION]",
                java.util.Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        assertEquals(PermissionsActivity.GRANTED, PermissionsActivity.getPermissionStatus(activity, Manifest.permission.CALL_PHONE));
        assertEquals(PermissionsActivity.BLOCKED_OR_NEVER_ASKED, PermissionsActivity.getPermissionStatus(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals(PermissionsActivity.DENIED, PermissionsActivity.getPermissionStatus(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(activity.isFinishing());
    }
}
