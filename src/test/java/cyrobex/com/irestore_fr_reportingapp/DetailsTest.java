/*
 * Robolectric tests of the report details screen, each reaching it as a user would. HomeActivity
 * is built, the first 30 rows are awaited, a row is tapped, and the intent it starts is fed to
 * ViewReportDetails. The tests check the text fields, the share and call actions and the map
 * marker. They also check thumbnails saved as files under DCIM and then shown offline, the
 * full-image download with its error path, and pinch zoom in PinchZoomActivity. Support.reset runs
 * before each test.
 */
package cyrobex.com.irestore_fr_reportingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * The DCIM folder on external storage is created before each test so the files the tests look
     * for under DCIM/ReportingApp have a parent folder.
     */
    File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

    @Before
    public void start() {
        Support.reset();
        dcim.mkdirs();
    }

    /** The intent that a tap on a list row starts, with the list sorted oldest first if asked. */
    Intent rowIntent(int position, boolean oldestFirst) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.list);
        // The tap needs the first page in the adapter; an earlier tap would find no row at that
        // position.
        Support.waitFor(() -> list.getAdapter().getCount() == 30);
        if (oldestFirst) {
            home.findViewById(R.id.sortBtn).performClick();
            // The sort reloads asynchronously, so the test waits until the first row is the oldest
            // report before picking a position.
            Support.waitFor(() -> ((DamageReports) list.getAdapter().getItem(0)).submittedDate.startsWith("2026-11-01"));
        }
        // performItemClick fires the list's item listener with the row view, position and id. The
        // shadow then returns the started intent without launching it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    String text(ViewReportDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    ViewReportDetails details(Intent intent) throws Exception {
        ViewReportDetails details = Robolectric.buildActivity(ViewReportDetails.class, intent).setup().get();
        // Registers the details activity as the top task in the shadow ActivityManager, so code
        // that asks which activity is in front finds this one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(details, ViewReportDetails.class);
        shadowOf((ActivityManager) details.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return details;
    }

    @Test
    public void detailsShowTheReport() throws Exception {
        // Row 19 of the newest-first page is the report whose fields are asserted below.
        Intent intent = rowIntent(19, false);
        ViewReportDetails details = details(intent);
        assertEquals("Ana Lopez", text(details, R.id.userName));
        assertEquals("ana@example.com", text(details, R.id.userEmail));
        assertEquals("(404) 555-0101", text(details, R.id.userPhone));
        // The raw timestamp goes through Utils.convertDate into MM/dd/yyyy hh:mm a form.
        assertEquals("11/12/2026 04:00 AM", text(details, R.id.submittedDate));
        assertEquals("POLE/Pole broken", text(details, R.id.damageType));
        assertEquals("72 Main St\nAtlanta, GA 30303", text(details, R.id.deviceAddress));
        assertEquals("70 Main St\nAtlanta, GA 30303", text(details, R.id.userAddress));
        // Utils.getFormattedLocationInDegree on 33.749: 0.749*60 = 44.94 gives 44 minutes and
        // round(0.94*60) = 56 seconds. On -84.328: 0.328*60 = 19.68 gives 19 minutes and
        // round(0.68*60) = 41 seconds, with W for the negative sign.
        assertEquals("33°44'56\" N 84°19'41\" W", text(details, R.id.geoLocation));
        assertEquals("Yes", text(details, R.id.roadlocked));
        assertEquals("Yes", text(details, R.id.safeArea));
        assertEquals("NA", text(details, R.id.poleNumber));
        assertEquals("Reported near 70 Main St", text(details, R.id.comments));
        assertEquals("[Flood, Urgent]", text(details, R.id.tags));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tagsLayout).getVisibility());

        details.findViewById(R.id.shareBtn).performClick();
        // Sharing goes through a chooser. The wrapped intent's text ends with the report's path on
        // the reports server.
        Intent chooser = Support.nextStarted(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/reports/r21"));

        details.findViewById(R.id.userPhone).performClick();
        // The first tap runs without CALL_PHONE, so only the toast appears. After the grant, the
        // same tap starts ACTION_CALL with a tel: URI that keeps only the digits.
        assertEquals("Please enable call permissions in the app settings", ShadowToast.getTextOfLatestToast());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.userPhone).performClick();
        Intent call = Support.nextStarted(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4045550101", call.getDataString());

        // The map fragment's view is expected to gain one child, whose tag is the report's Marker
        // at the report's coordinates.
        Support.waitFor(() -> ((ViewGroup) details.getFragmentManager().findFragmentById(R.id.map).getView()).getChildCount() == 1);
        Marker marker = (Marker) ((ViewGroup) details.getFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0).getTag();
        assertEquals(33.749, marker.getPosition().latitude, 0);
        assertEquals(-84.328, marker.getPosition().longitude, 0);
    }

    @Test
    public void thumbnailsAreDownloadedOnceThenReadFromTheirFiles() throws Exception {
        Intent intent = rowIntent(19, false);
        ViewReportDetails details = details(intent);
        // Both thumbnails load asynchronously. Their files under DCIM are checked once both
        // drawables are set.
        Support.waitFor(() -> ((ImageView) details.findViewById(R.id.thumbnail_two)).getDrawable() != null
                && ((ImageView) details.findViewById(R.id.thumbnail_one)).getDrawable() != null);
        assertTrue(new File(dcim, "ReportingApp/thumb1.png").exists());
        assertTrue(new File(dcim, "ReportingApp/thumb2.png").exists());

        // With no active network, a second details screen from the same intent must still show
        // both thumbnails, so they come from the saved files, and no toast may appear.
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewReportDetails offline = details(intent);
        assertNotNull(((ImageView) offline.findViewById(R.id.thumbnail_one)).getDrawable());
        assertNotNull(((ImageView) offline.findViewById(R.id.thumbnail_two)).getDrawable());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noImagesNoCommentsAndTheMarkerOfTheType() throws Exception {
        // Row 6 after the oldest-first sort is a report with no images, comments or tags.
        ViewReportDetails details = details(rowIntent(6, true));
        assertEquals("TREE/Tree on road", text(details, R.id.damageType));
        assertEquals("No images are available", text(details, R.id.expandText));
        assertEquals(View.GONE, details.findViewById(R.id.thumbnail_one).getVisibility());
        assertEquals("NA", text(details, R.id.comments));
        assertEquals(View.GONE, details.findViewById(R.id.tagsLayout).getVisibility());
        ViewGroup map = (ViewGroup) details.getFragmentManager().findFragmentById(R.id.map).getView();
        Support.waitFor(() -> map.getChildCount() == 1);
        Bitmap marker = ((BitmapDrawable) ((ImageView) map.getChildAt(0)).getDrawable()).getBitmap();
        // getCreatedFromResId names the drawable the marker bitmap came from; the tree damage type
        // gets the tree marker.
        assertEquals(R.drawable.map_marker_tree, shadowOf(marker).getCreatedFromResId());
    }

    @Test
    public void thumbnailTapFetchesTheFullImageAndTheViewerShowsIt() throws Exception {
        ViewReportDetails details = details(rowIntent(19, false));
        ImageView thumbnail = details.findViewById(R.id.thumbnail_one);
        // performClick does nothing on a view without a listener, so the test taps only once one
        // is attached.
        Support.waitFor(thumbnail::hasOnClickListeners);
        String fullImage = Utils.downloadFullImageS3URL;
        // Pointing the full-image address at the reports path makes the download fail, which must
        // raise the error toast. The finally block restores the address because Utils fields are
        // static and later tests read them.
        Utils.downloadFullImageS3URL = System.getProperty("reportsServer") + "reports";
        try {
            thumbnail.performClick();
            Support.waitFor(() -> "Error While Downloading Full Image".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Utils.downloadFullImageS3URL = fullImage;
        }
        // Utils.progress is the dialog from the last createAndStartProgressBar call, and it must
        // also be dismissed on the error path.
        assertFalse(Utils.progress.isShowing());
        // This tap uses the restored address. The viewer intent names PinchZoomActivity, carries
        // the file name, and the file lies under FullImage.
        thumbnail.performClick();
        Intent[] viewer = new Intent[1];
        Support.waitFor(() -> (viewer[0] = Support.nextStarted(details)) != null);
        assertEquals(PinchZoomActivity.class.getName(), viewer[0].getComponent().getClassName());
        assertEquals("full1.png", viewer[0].getStringExtra("imageOne"));
        assertTrue(new File(dcim, "ReportingApp/FullImage/full1.png").exists());

        PinchZoomActivity zoom = Robolectric.buildActivity(PinchZoomActivity.class, viewer[0]).setup().get();
        ImageView image = zoom.findViewById(R.id.imageView);
        assertNotNull(image.getDrawable());
        // Spreading the fingers from 100 to 1000 would scale by 10, yet 5 is expected. Three
        // pinches back down by a tenth each would reach 0.005, yet 0.1 is expected, so the zoom is
        // held between 0.1 and 5.
        pinch(zoom, 100, 1000);
        assertEquals(5f, scale(image), 0.001f);
        for (int i = 0; i < 3; i++) {
            pinch(zoom, 1000, 100);
        }
        assertEquals(0.1f, scale(image), 0.001f);
    }

    @Test
    public void thumbnailWithoutFullImageSaysSo() throws Exception {
        ViewReportDetails details = details(rowIntent(2, true));
        ImageView thumbnail = details.findViewById(R.id.thumbnail_one);
        Support.waitFor(thumbnail::hasOnClickListeners);
        thumbnail.performClick();
        assertEquals("Full Image has not been uploaded for this thumbnail", ShadowToast.getTextOfLatestToast());
    }

    static float scale(ImageView image) {
        // Reads the horizontal scale from the view's image matrix; with uniform scaling this is
        // the zoom factor.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving from one distance apart to another, in ten steps. */
    static void pinch(PinchZoomActivity activity, float from, float to) {
        // Pointer 0 goes down alone and pointer 1 joins at index 1. Ten moves then go linearly, so
        // step 5 of 100 to 1000 is 550. Pointer 1 lifts before pointer 0.
        long time = SystemClock.uptimeMillis();
        activity.onTouchEvent(event(time, MotionEvent.ACTION_DOWN, from));
        activity.onTouchEvent(event(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        for (int step = 1; step <= 10; step++) {
            activity.onTouchEvent(event(time + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10));
        }
        activity.onTouchEvent(event(time + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        activity.onTouchEvent(event(time + 120, MotionEvent.ACTION_UP, to));
    }

    static MotionEvent event(long time, int action, float span) {
        // ACTION_DOWN and ACTION_UP carry one pointer. Pointer down, pointer up and moves carry
        // two, since their index bits make them differ from DOWN and UP.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers sit symmetrically around 1000 on both axes: span 100 puts them at 950 and
            // 1050, so their distance grows in proportion to span.
            coords[i].x = coords[i].y = 1000 + (i == 0 ? -span : span) / 2;
        }
        // Built with pressure and size 1, and with zero meta state, button state, precision,
        // device id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
