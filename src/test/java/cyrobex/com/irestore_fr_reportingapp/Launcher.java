/*
 * Runs the app's start as a plain Java program. main hands the single test to JUnitCore, prints
 * each failure's trace and exits with 0 on success or 1 otherwise. The test prints the server
 * address and one line per list row, with the fields joined by " | ".
 */
package cyrobex.com.irestore_fr_reportingapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, with the stand-in reports server on a local port:
 * the launcher intent opens SplashClient, its 3 seconds run out, the HomeActivity it asks for
 * starts, and the rows that HomeActivity shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Support.reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashClient splash = Robolectric.buildActivity(SplashClient.class, launch).setup().get();
        // Idling the main looper for 3 seconds runs what the splash screen scheduled with that
        // delay, so that Support.nextStarted has an intent to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Support.nextStarted(splash)).setup().get();
        ListView list = home.findViewById(R.id.list);
        // Any count above zero is enough, since the run only prints what arrived.
        Support.waitFor(() -> list.getAdapter().getCount() > 0);
        System.out.println("Reports server: " + Utils.serverURL);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : new int[]{R.id.damageType, R.id.submitterName, R.id.submitterEmail, R.id.submitterPlace, R.id.submittedDate}) {
                // The separator goes only between fields; the first append adds nothing while the
                // line is empty.
                line.append(line.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            }
            System.out.println(line);
        }
    }
}
