package cyrobex.com.irestore_fr_reportingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {
    public static boolean reportSubmitted = false;
    /**
     * The reports loaded so far, shared by the list, the map and the filter.
     */
    public static ArrayList<DamageReports> dr = new ArrayList<>();
    /**
     * The reports server's address: the system property "reportsServer", else this machine.
     */
    static String serverURL = System.getProperty("reportsServer", "http://localhost:8080/");
    public static String getDamageReportURL = serverURL + "reports?";
    public static String getNotificationReportFromID = serverURL + "reports/";
    public static String downloadFullImageS3URL = serverURL + "fullImage";
    public static ProgressDialog progress;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void createAndStartProgressBar(Context context) {
        progress = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progress.setCancelable(false);
        progress.show();
    }

    public static void stopProgressBar() {
        progress.dismiss();
    }

    /**
     * Turns a displayTimestamp such as 2026-11-03T14:25:00 into 11/03/2026 02:25 PM; a value that
     * cannot be read is returned as it came.
     */
    public static String convertDate(String timestamp) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /**
     * The position in degrees, minutes and seconds: 33.75, -84.39 gives 33°45'0" N 84°23'24" W.
     */
    public static String getFormattedLocationInDegree(double latitude, double longitude) {
        return toDegrees(latitude) + (latitude >= 0 ? " N " : " S ") + toDegrees(longitude) + (longitude >= 0 ? " E" : " W");
    }

    private static String toDegrees(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutes = (abs - degrees) * 60;
        return degrees + "°" + (int) minutes + "'" + Math.round((minutes - (int) minutes) * 60) + "\"";
    }
}
