/*
 * Robolectric tests of the filter screen, started after HomeActivity shows its first page of 30
 * reports. Each test taps the Filter button inside a container, builds FilterActivity from the
 * started intent and idles its main looper. It then checks the date validation toasts, or submits
 * a filter and pauses and resumes HomeActivity so the list or map reloads. The values are read
 * back from the shared preference file, which is how a second opening shows earlier input and how
 * reset is checked.
 */
package cyrobex.com.irestore_fr_reportingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    ActivityController<HomeActivity> home;
    ListView list;

    @Before
    public void start() throws Exception {
        Support.reset();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        list = home.get().findViewById(R.id.list);
        Support.waitFor(() -> list.getAdapter().getCount() == 30);
    }

    /** Taps the visible Filter button and opens the filter screen that it starts. */
    FilterActivity openFilter(int container) {
        home.get().findViewById(container).findViewById(R.id.filterBtn).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // Idling the main looper lets work the screen posted during setup finish before the test
        // reads its views.
        shadowOf(filter.getMainLooper()).idle();
        return filter;
    }

    String place(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.submitterPlace)).getText().toString();
    }

    @Test
    public void datesAreChecked() {
        // With filterdisplayNameList removed, the screen is expected to hide the email field,
        // leaving the date form checked below.
        home.get().getSharedPreferences(home.get().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .remove("filterdisplayNameList").commit();
        FilterActivity filter = openFilter(R.id.container);
        assertEquals(View.GONE, filter.findViewById(R.id.emailAddress).getVisibility());
        Button from = filter.findViewById(R.id.fromDate), to = filter.findViewById(R.id.toDate);
        from.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 10 is the eleventh month. The button
        // shows it one-based as yyyy-MM-dd.
        picker.updateDate(2026, 10, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(filter.getMainLooper()).idle();
        assertEquals("2026-11-20", from.getText().toString());
        filter.findViewById(R.id.filterBtn).performClick();
        // The toasts appear in this order: a missing To date, then From after To, then a missing
        // From.
        assertEquals("Please select a To Date", ShadowToast.getTextOfLatestToast());
        // To is set to an earlier day than From, so the order check fails.
        to.setText("2026-11-2");
        filter.findViewById(R.id.filterBtn).performClick();
        assertEquals("From Date can not be greater than To Date.", ShadowToast.getTextOfLatestToast());
        from.setText("");
        filter.findViewById(R.id.filterBtn).performClick();
        assertEquals("Please select a From Date", ShadowToast.getTextOfLatestToast());
        // None of the failed checks finishes the screen.
        assertTrue(!filter.isFinishing());
    }

    @Test
    public void filterByCityReloadsTheListThenResetClearsIt() throws Exception {
        FilterActivity filter = openFilter(R.id.container);
        // With the default settings, each optional field, its label and the acknowledge switch are
        // shown.
        for (int id : new int[]{R.id.emailAddress, R.id.city, R.id.platform, R.id.emailLabel, R.id.cityLabel, R.id.platformLable, R.id.acknowledgeSwitch}) {
            assertEquals(View.VISIBLE, filter.findViewById(id).getVisibility());
        }
        ((EditText) filter.findViewById(R.id.city)).setText("Decatur");
        ((EditText) filter.findViewById(R.id.platform)).setText("Android");
        filter.findViewById(R.id.filterBtn).performClick();
        // A valid filter finishes the screen. The list reloads only when HomeActivity resumes,
        // which pause().resume() brings about.
        assertTrue(filter.isFinishing());
        home.pause().resume();
        // Four reports match this city and platform, and each row shows the city with its state.
        Support.waitFor(() -> list.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("Decatur,GA", place(i));
        }

        filter = openFilter(R.id.container);
        assertEquals("Decatur", ((EditText) filter.findViewById(R.id.city)).getText().toString());
        assertEquals("Android", ((EditText) filter.findViewById(R.id.platform)).getText().toString());
        filter.findViewById(R.id.resetBtn).performClick();
        SharedPreferences preferences = filter.getSharedPreferences(filter.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Reset stores an empty string rather than removing the key, so getString returns "" and
        // not the null default.
        assertEquals("", preferences.getString("filtercity", null));
        home.pause().resume();
        // After reset, a resume brings back the full first page.
        Support.waitFor(() -> list.getAdapter().getCount() == 30);
    }

    @Test
    public void filterFromTheMapShowsTheFilteredMarkers() throws Exception {
        home.get().findViewById(R.id.mapBtn).performClick();
        // The map holds one child view per marker, 30 for the first page.
        Support.waitFor(() -> home.get().findViewById(R.id.map) != null && ((ViewGroup) home.get().findViewById(R.id.map)).getChildCount() == 30);
        FilterActivity filter = openFilter(R.id.container);
        ((EditText) filter.findViewById(R.id.city)).setText("Marietta");
        filter.findViewById(R.id.filterBtn).performClick();
        home.pause().resume();
        ViewGroup map = home.get().findViewById(R.id.map);
        Support.waitFor(() -> map.getChildCount() == 10);
        // Utils.dr, shared with the list, holds exactly the filtered reports after the reload.
        assertEquals(10, Utils.dr.size());
        for (DamageReports report : Utils.dr) {
            assertEquals("Marietta", report.submitterCity);
        }
    }
}
