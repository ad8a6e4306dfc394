/*
 * Robolectric tests of the report list in HomeActivity, each started after the first 30 reports
 * have loaded. They read rows through the adapter's getView, tap rows and map markers, scroll to
 * the end for the next page, pull to refresh, sort, type-filter, go offline and force load
 * failures. They check rows, started intents, toasts and the shared Utils.dr list. Reloads come
 * from pausing and resuming the activity. Any Utils field a test swaps is restored in a finally
 * block, since the field is static and outlives the test.
 */
package cyrobex.com.irestore_fr_reportingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    ListView list;

    @Before
    public void start() throws Exception {
        Support.reset();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        list = home.findViewById(R.id.list);
        Support.waitFor(() -> list.getAdapter().getCount() == 30);
    }

    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsFirstPageThenMapMarkersOpeningDetails() throws Exception {
        View row = row(0);
        // The row's thumbnail background is the mipmap for the damage type, here gas.
        assertEquals(R.mipmap.gas, shadowOf(row.findViewById(R.id.thumbnail).getBackground()).getCreatedFromResId());
        assertEquals("GAS EQUIPMENT/Gas leak", text(row, R.id.damageType));
        assertEquals("Dan Wu", text(row, R.id.submitterName));
        assertEquals("dan@example.com", text(row, R.id.submitterEmail));
        assertEquals("Buckhead,GA", text(row, R.id.submitterPlace));
        // The raw timestamp is shown through Utils.convertDate.
        assertEquals("11/22/2026 11:00 AM", text(row, R.id.submittedDate));

        // reportsLoaded is cleared first so the wait below tracks this reload and not the one from
        // setup.
        ListViewFragment.reportsLoaded = false;
        controller.pause().resume();
        Support.waitFor(() -> ListViewFragment.reportsLoaded);
        home.findViewById(R.id.mapBtn).performClick();
        Support.waitFor(() -> home.findViewById(R.id.map) != null && ((ViewGroup) home.findViewById(R.id.map)).getChildCount() == 30);
        ViewGroup map = home.findViewById(R.id.map);
        // Each marker view's content description is the damage subtype and the full address on two
        // lines.
        assertEquals("Gas leak\n129 Peachtree St, Atlanta, GA 30305, USA", map.getChildAt(0).getContentDescription());
        map.getChildAt(0).performClick();
        // Tapping a marker opens details with the report's name, city and short state name.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewReportDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Dan Wu", details.getStringExtra("name"));
        assertEquals("GA", details.getStringExtra("stateShortName"));
        assertEquals("Buckhead", details.getStringExtra("city"));
    }

    @Test
    public void platformFormWhenTheSettingsListIt() {
        // Listing address.platform in displayNameList switches the row layout: the name slot shows
        // the platform and the email slot the street address.
        home.getSharedPreferences(home.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("displayNameList", "[\"address.platform\"]").commit();
        View row = row(0);
        assertEquals("iOS", text(row, R.id.submitterName));
        assertEquals("129 Peachtree St, Atlanta, GA 30305", text(row, R.id.submitterEmail));
        assertEquals("Buckhead,GA", text(row, R.id.submitterPlace));
    }

    void scrollToEnd() {
        // Laying out a 40000-pixel-tall list makes every row visible, so the last visible position
        // reaches the end. The list's own scroll listener, read by reflection because ListView has
        // no getter for it, is then told scrolling stopped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void nextPageAtTheEndThenNoMoreReports() throws Exception {
        scrollToEnd();
        // The second page adds 10 rows, giving 40.
        Support.waitFor(() -> list.getAdapter().getCount() == 40);
        assertEquals("TREE/Tree on wire", text(row(39), R.id.damageType));
        ListViewFragment.reportsLoaded = false;
        controller.pause().resume();
        Support.waitFor(() -> ListViewFragment.reportsLoaded);
        // A resume reloads from the first page and replaces the rows instead of appending them, so
        // both the adapter and Utils.dr are back at 30.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals(30, Utils.dr.size());
        scrollToEnd();
        Support.waitFor(() -> list.getAdapter().getCount() == 40);
        scrollToEnd();
        // A third page returns nothing, and the toast reports it.
        assertEquals("No more reports found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapOpensDetailsWithThatReport() {
        // The started intent carries the tapped report's fields, with the location already in
        // degrees, minutes and seconds and the tags as a string list.
        list.performItemClick(row(4), 4, 4);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewReportDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("ELECTRIC EQUIPMENT/Streetlight out", details.getStringExtra("damageType"));
        assertEquals("Dan Wu", details.getStringExtra("name"));
        assertEquals("33°50'25\" N 84°22'47\" W", details.getStringExtra("geoLocation"));
        assertEquals("[Storm]", details.getStringArrayListExtra("tagsName").toString());
        assertEquals("GA", details.getStringExtra("stateShortName"));
        assertEquals("Buckhead", details.getStringExtra("city"));
    }

    void filterBy(String fromDate, String city) {
        // Writes the JSON the filter screen saves and sets FilterActivity.fromFilter, so the next
        // resume loads with these values, as the waits after each call show.
        home.getSharedPreferences(home.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("json", "{\"fromDate\":\"" + fromDate + "\",\"toDate\":\"2026-11-2\",\"damageType\":\"\","
                        + "\"acknowledgeSwitch\":\"false\",\"city\":\"" + city + "\",\"email\":\"\",\"platform\":\"\"}").commit();
        FilterActivity.fromFilter = true;
    }

    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        ((ArrayAdapter<?>) list.getAdapter()).clear();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        Support.waitFor(() -> list.getAdapter().getCount() == 30);

        filterBy("2026-11-1", "Decatur");
        controller.pause().resume();
        // One report from this city falls between From and the fixed To.
        Support.waitFor(() -> list.getAdapter().getCount() == 1);
        ((ArrayAdapter<?>) list.getAdapter()).clear();
        listener.onRefresh();
        // A refresh keeps the active filter and brings back only the one matching report.
        Support.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void sortReloadsByDateAscendingThenDescending() throws Exception {
        home.findViewById(R.id.sortBtn).performClick();
        // The first tap sorts ascending and the second descending. Each is a full reload of 30
        // rows.
        Support.waitFor(() -> text(row(0), R.id.submittedDate).equals("11/01/2026 08:00 AM"));
        assertEquals("TREE/Tree on wire", text(row(0), R.id.damageType));
        home.findViewById(R.id.sortBtn).performClick();
        Support.waitFor(() -> text(row(0), R.id.submittedDate).equals("11/22/2026 11:00 AM"));
        assertEquals(30, list.getAdapter().getCount());
    }

    @Test
    public void typingKeepsTheReportsWhoseTypeStartsWithIt() throws Exception {
        ((Filterable) list.getAdapter()).getFilter().filter("tr");
        Support.waitFor(() -> list.getAdapter().getCount() == 5);
        for (int i = 0; i < 5; i++) {
            assertTrue(text(row(i), R.id.damageType).startsWith("TREE/"));
        }
        ((Filterable) list.getAdapter()).getFilter().filter("");
        Support.waitFor(() -> list.getAdapter().getCount() == 30);
        home.findViewById(R.id.sortBtn).performClick();
        Support.waitFor(() -> text(row(0), R.id.submittedDate).equals("11/01/2026 08:00 AM"));
        ((Filterable) list.getAdapter()).getFilter().filter("tr");
        Support.waitFor(() -> list.getAdapter().getCount() == 5);
        // Type filtering keeps the current sort order, so the oldest tree report stays first.
        assertEquals("11/01/2026 08:00 AM", text(row(0), R.id.submittedDate));
    }

    @Test
    public void offlineShowsTheInternetError() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a resume only shows the internet error toast. A filtered resume
        // must also leave the progress dialog closed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(home.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        filterBy("2026-11-1", "Decatur");
        controller.pause().resume();
        assertFalse(Utils.progress.isShowing());
    }

    @Test
    public void aFailedLoadDoesNotSpoilTheNextSort() throws Exception {
        String reports = Utils.getDamageReportURL;
        // A URL with an unknown scheme makes the load fail with the generic error toast.
        Utils.getDamageReportURL = "unknown:reports?";
        try {
            controller.pause().resume();
            Support.waitFor(() -> home.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Utils.getDamageReportURL = reports;
        }
        // A sort after the failed load must still work and put the oldest report first.
        home.findViewById(R.id.sortBtn).performClick();
        Support.waitFor(() -> text(row(0), R.id.submittedDate).equals("11/01/2026 08:00 AM"));
    }

    @Test
    public void serverErrorMessageIsShown() throws Exception {
        // Month 13 cannot be read, and the server's message becomes the toast text.
        filterBy("2026-13-1", "");
        controller.pause().resume();
        Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid request: Text '2026-13-1'"));
    }
}
