package cyrobex.com.irestore_fr_reportingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

/** Test helper: one stand-in reports server for the whole run, static state reset, bounded waits. */
public class Support {
    static {
        if (System.getProperty("reportsServer") == null) {
            try {
                System.setProperty("reportsServer", ReportServer.start(0).url());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clears the app's static fields, which outlive a test under Robolectric. */
    public static void reset() {
        Utils.dr.clear();
        FilterActivity.fromFilter = false;
        FilterActivity.lastStoredFromDate = null;
        FilterActivity.lastStoredToDate = null;
        ListViewFragment.reportsLoaded = false;
        ListViewFragment.filteredReportsLoaded = false;
        ListViewFragment.sortCounter = 0;
        MapViewFragment.fromMapActivity = false;
    }

    /** The next activity that the activity started, past the permission request it may have made. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
