/*
 * Shows damage reports from a server in a paged list, with pull-to-refresh, date sorting and a
 * filter mode whose criteria come from a JSON string in shared preferences. Unfiltered pages are
 * fetched by the inner AsyncTask over HttpURLConnection, while filtered pages and sort requests go
 * through AsyncHttpClient. Each path parses the "Reports" array with DamageReports.fromJson and
 * pushes the results into both the adapter and the shared Utils.dr list. The refresh field decides
 * whether a result replaces the list or is appended, and static flags such as
 * FilterActivity.fromFilter, sortCounter and the loaded flags carry state across fragment
 * instances and other screens.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so the sort order survives recreation of the fragment. Even values request "dsc" and
     * odd ones "asc"; onClick increments it before building the sort URL, so the first press gives
     * 1 and asks for ascending order.
     */
    public static int sortCounter = 0;
    ListView listView;
    DamageReportsAdapter adapter;
    /**
     * Set after an unfiltered page has been added to the list; static, so it is shared by every
     * instance.
     */
    static boolean reportsLoaded = false;
    /**
     * While true, loadServerReports skips reloading the filtered list. It is set after a filtered
     * or sorted response that has reports and is cleared by pull-to-refresh.
     */
    static boolean filteredReportsLoaded = false;
    /**
     * Holds only the most recently parsed page, not the whole list on screen.
     */
    ArrayList<DamageReports> damageReports;
    /**
     * Backing list handed to the adapter; it is seeded from Utils.dr only when returning from the
     * map view, otherwise it starts empty until a response arrives.
     */
    ArrayList<DamageReports> damageReports1 = new ArrayList<>();
    Button sortBtn, filterBtn;
    /**
     * Once true it stays true, so every later unfiltered page request from loadServerData also
     * carries the sort order.
     */
    Boolean sortBtnClicked = false;
    JSONObject responseObj = null;
    /**
     * Connect timeout in milliseconds for HttpURLConnection; it does not limit the time spent
     * reading the response.
     */
    private static final int CONNECTION_TIMEOUT = 3000;
    SharedPreferences sharedPref;
    /**
     * Filter criteria parsed from the "json" preference; its keys fromDate, toDate, damageType,
     * acknowledgeSwitch, city, email and platform become query parameters.
     */
    JSONObject json_object;
    Typeface typeFace;
    /**
     * Set by the background task when a request throws; the AsyncHttpClient handlers test the same
     * field, and onPostExecute resets it to null after a normal run.
     */
    Exception exception;
    /**
     * True while appending a further page from the scroll listener; false when a result should
     * replace the list, as on resume and pull-to-refresh.
     */
    boolean refresh;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View listViewL = inflater.inflate(R.layout.activity_view_damage_report, container, false);
        listView = (ListView) listViewL.findViewById(R.id.list);
        filterBtn = (Button) listViewL.findViewById(R.id.filterBtn);
        sortBtn = (Button) listViewL.findViewById(R.id.sortBtn);
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) listViewL.findViewById(R.id.swipeContainer);
        // Pull-to-refresh clears the filtered flag so a filtered list is fetched again instead of
        // being skipped by loadServerReports.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                filteredReportsLoaded = false;
                loadServerReports();
                // The spinner is hidden at once; the request shows its own progress dialog.
                // Because the response arrives later on the main thread, refresh is already false
                // by then, so the result replaces the list.
                swipeContainer.setRefreshing(false);
                refresh = false;
                Log.i("mira", "inside pull");
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        damageReports = new ArrayList<>();
        // When coming back from the map view, reuse the reports already held in Utils.dr instead
        // of starting empty.
        if (MapViewFragment.fromMapActivity) {
            damageReports1.clear();
            damageReports1.addAll(Utils.dr);
        }
        adapter = new DamageReportsAdapter(getActivity(), damageReports1);
        listView.setSelection(0);
        listView.setSelectionAfterHeaderView();
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        adapter.notifyDataSetChanged();
        sharedPref = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        filterBtn.setOnClickListener(this);
        sortBtn.setOnClickListener(this);
        filterBtn.setTypeface(typeFace);
        sortBtn.setTypeface(typeFace);

        // Detects the moment the user stops scrolling with the last row fully on screen, and then
        // requests the next page.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentScrollState;
            private int currentVisibleItemCount;


            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // isScrollCompleted runs only on state changes, so the visible count it checks is
                // the one last recorded by onScroll.
                this.currentScrollState = scrollState;
                this.isScrollCompleted();

            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                this.currentVisibleItemCount = visibleItemCount;

            }

            private void isScrollCompleted() {

                // All four conditions must hold: something is visible, scrolling has stopped, the
                // last adapter position is visible, and the bottom of the last child view lies
                // within the list height, meaning that row is fully shown.
                if (currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                        && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {

                    // The list has stopped at its last item: load the next page of 30 reports if there may be one
                    Log.i("ReportingApp", "check==" + listView.getAdapter().getCount());
                    // Fewer than 30 rows means the first page was already short, so nothing more
                    // is requested. A full last page shows as a multiple of 30: with 60 rows, 60 %
                    // 30 is 0 and page 60 / 30 + 1 = 3 is requested; with 45 rows the last page
                    // was partial and only a toast appears.
                    if (listView.getAdapter().getCount() >= 30) {
                        if (!FilterActivity.fromFilter) {
                            if (listView.getAdapter().getCount() % 30 == 0) {
                                // Appending mode: the response handlers add to the list instead of
                                // clearing it.
                                refresh = true;

                                loadServerData((listView.getAdapter().getCount() / 30) + 1);
                            } else {
                                refresh = false;
                                Toast.makeText(getActivity(), "No more reports found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Same paging rule for filtered results, which are requested with the
                            // criteria in json_object.
                            if (listView.getAdapter().getCount() % 30 == 0) {
                                refresh = true;
                                loadFilteredServerData(listView.getAdapter().getCount() / 30 + 1);
                            } else {
                                refresh = false;
                                Toast.makeText(getActivity(), "No more reports found", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                }
            }


        });

        // Opens the detail screen for the tapped row, copying each field of that report into
        // intent extras.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name", adapter.getItem(position).submitterName);
                intent.putExtra("email", adapter.getItem(position).submitterEmail);
                intent.putExtra("phone", adapter.getItem(position).submitterPhone);
                intent.putExtra("date", adapter.getItem(position).submittedDate);
                // Type and subtype travel as one "type/subtype" string.
                intent.putExtra("damageType", adapter.getItem(position).damageType + "/" + adapter.getItem(position).damageSubType);

                intent.putExtra("deviceAddress", adapter.getItem(position).resolvedAddress);
                intent.putExtra("userAddress", adapter.getItem(position).userAddress);
                intent.putExtra("roadBlocked", adapter.getItem(position).roadBlocked);
                intent.putExtra("isSafe", adapter.getItem(position).isSafe);
                intent.putExtra("poleNumber", adapter.getItem(position).poleNumber);
                intent.putExtra("comments", adapter.getItem(position).comments);
                intent.putExtra("thumbnailUrl1", adapter.getItem(position).thumbnailUrl1);
                intent.putExtra("thumbnailUrl2", adapter.getItem(position).thumbnailUrl2);
                intent.putExtra("imageUrl1", adapter.getItem(position).imageUrl1);
                intent.putExtra("imageUrl2", adapter.getItem(position).imageUrl2);
                intent.putExtra("reportLink", adapter.getItem(position).reportLink);
                intent.putExtra("position", position);
                intent.putExtra("lat", adapter.getItem(position).latitude);
                intent.putExtra("lng", adapter.getItem(position).longitude);
                intent.putExtra("stateShortName", adapter.getItem(position).submitterState);
                intent.putExtra("city", adapter.getItem(position).submitterCity);
                // Coordinates are also sent preformatted in degrees through Utils.
                intent.putExtra("geoLocation", Utils.
                        getFormattedLocationInDegree(adapter.getItem(position).latitude, adapter.getItem(position).longitude));
                intent.putStringArrayListExtra("tagsName", adapter.getItem(position).tagsList);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getActivity(), ViewReportDetails.class);
                startActivity(intent);
            }
        });
        return listViewL;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaving the fragment drops filter mode and blanks every stored filter field, so the next
        // instance starts with unfiltered reports; commit writes the preferences synchronously.
        FilterActivity.fromFilter = false;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("filterfromDate", "");
        editor.putString("filtertoDate", "");
        editor.putString("filterdamageType", "");
        editor.putString("filterEmail", "");
        editor.putString("filtercity", "");
        editor.putString("filterplatform", "");
        editor.putBoolean("filterAck", false);
        editor.commit();

    }

    /**
     * Starts a full load; called from onResume and pull-to-refresh. In filter mode it reads the
     * criteria from the "json" preference, and if that string does not parse, json_object keeps
     * whatever it held before. A filtered reload happens only while filteredReportsLoaded is
     * false, and then the shared list and the adapter are emptied before page 1 is requested.
     * Outside filter mode page 1 is requested on every call.
     */
    public void loadServerReports() {
        if (FilterActivity.fromFilter) {
            try {
                json_object = new JSONObject(sharedPref.getString("json", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!filteredReportsLoaded) {
                Utils.dr.clear();
                adapter.clear();
                loadFilteredServerData(1);
            }
        } else {
            Log.i("mira", "filterback" + reportsLoaded);

            loadServerData(1);

        }

    }
    /**
     * Builds the URL for one unfiltered page and runs it on GetReportsAsyncHttpConnection. The
     * base URL from Utils is joined directly to "page=", so it must already end ready for a query
     * parameter. After sort has been pressed, sort=date and the order from sortCounter's parity
     * are added; for example, sortCounter 1 yields order=asc.
     */
    public  void loadServerData(int rowNum) {
        String getDamageReportURL = null;
        if (!sortBtnClicked) {
            getDamageReportURL = Utils.getDamageReportURL + "page=" + rowNum;
        } else {
            String sortOrder = null;
            if (sortCounter % 2 == 0) {
                sortOrder = "dsc";
            } else {
                sortOrder = "asc";
            }
            getDamageReportURL = Utils.getDamageReportURL + "page=" + rowNum + "&sort=date&order=" + sortOrder;
        }
        // Offline, only a toast appears; no task starts and the list is left unchanged.
        if (Utils.isNetworkAvailable(getActivity())) {
            GetReportsAsyncHttpConnection async = new GetReportsAsyncHttpConnection(rowNum);
            async.execute(getDamageReportURL);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests one page of filtered reports through AsyncHttpClient, sending the account key and
     * token from preferences as headers. json_object must hold every filter key, because getString
     * throws for a missing one and the catch below then only logs the stack trace.
     */
    public void loadFilteredServerData(int rowNum) {
        AsyncHttpClient client = new AsyncHttpClient();
        sharedPref = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The progress bar is started before the network check, which is why the offline branch
        // stops it again.
        Utils.createAndStartProgressBar(getActivity());
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("token", ""));
        Log.i("tomas", "from sort tenantName" + sharedPref.getString("accountKey", ""));
        String sortOrder = null;
        if (sortCounter % 2 == 0) {
            sortOrder = "dsc";
        } else {
            sortOrder = "asc";
        }
        if (Utils.isNetworkAvailable(getActivity())) {
            try {
                String URL = null;
                Log.i("mira", "filter elseeeee");
                // The page size is fixed at 30, matching the multiple-of-30 test that the scroll
                // listener uses to decide whether another page exists.
                URL = Utils.getDamageReportURL + "page=" + rowNum + "&size=30&from=" + json_object.getString("fromDate") + "&to=" + json_object.getString("toDate") + "&damageType=" + json_object.getString("damageType") +
                        "&ack=" + json_object.getString("acknowledgeSwitch") + "&city=" + json_object.getString("city") + "&email=" + json_object.getString("email") + "&platform=" + json_object.getString("platform") + "&sort=date&order=" + sortOrder;

                Log.i("reportingApp", "URL===" + URL);
                client.get(URL, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String result) {
                        try {

                            Log.i("mira", "result" + result);
                            // Tests the exception field shared with the background task; a set
                            // exception or a null body is treated as a failed request and shows
                            // the generic error.
                            if (exception == null && result != null) {
                                responseObj = new JSONObject(result);
                                if (responseObj.getBoolean("Error")) {
                                    Toast.makeText(getActivity(), responseObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                } else {

                                    JSONArray reports = responseObj.getJSONArray("Reports");
                                    damageReports = DamageReports.fromJson(reports);
                                    TextView noReports = (TextView) getActivity().findViewById(R.id.noReports);
                                    // An empty page shows the "no reports" text and leaves the
                                    // current list as it is.
                                    if (damageReports.size() == 0) {
                                        noReports.setVisibility(View.VISIBLE);
                                    } else {
                                        noReports.setVisibility(View.GONE);
                                        // A first or refreshed load replaces the list, while a
                                        // further page is appended. For page 1, Utils.dr was
                                        // already cleared in loadServerReports, not here.
                                        if (!refresh) {
                                            adapter.clear();
                                        }
                                        adapter.addAll(damageReports);
                                        Utils.dr.addAll(damageReports);
                                        // Marks the filtered list as present so onResume does not
                                        // fetch it again.
                                        filteredReportsLoaded = true;
                                        Log.i("ReportingApp ", "loadFilteredServerData filter size==" + adapter.getCount());
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            Utils.stopProgressBar();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.stopProgressBar();
                            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The server can send a JSON body on failure; when it parses with Error true,
                    // its Message replaces the "no reports" text. A null or non-JSON body only
                    // logs a stack trace.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
                        if (Utils.progress.isShowing()) {
                            Utils.stopProgressBar();
                        }
                        try {
                            responseObj = new JSONObject(result);
                            if (responseObj.getBoolean("Error")) {
                                TextView noReports = (TextView) getActivity().findViewById(R.id.noReports);
                                noReports.setText(responseObj.getString("Message"));
                                noReports.setVisibility(View.VISIBLE);
                                noReports.setTypeface(typeFace);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.stopProgressBar();
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterBtn:

                Intent intent = new Intent();
                // Opens the filter screen. fromFilter is set false right after, so filter mode
                // applies only if something sets the flag again before onResume reads it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), FilterActivity.class);
                startActivity(intent);
                FilterActivity.fromFilter=false;
                break;

            case R.id.sortBtn:
                // Sorting runs only when reports are loaded in Utils.dr; the counter is bumped
                // first, so each press flips the order.
                sortBtnClicked = true;
                String sortURL = null;
                if (Utils.dr.size() != 0) {
                    sortCounter++;
                    String sortOrder = null;
                    if (sortCounter % 2 == 0) {
                        sortOrder = "dsc";
                    } else {
                        sortOrder = "asc";
                    }
                    try {
                        // In filter mode, page 1 of 30 filtered rows is requested again in the new
                        // order.
                        if (FilterActivity.fromFilter) {
                            sortURL = "page=" + 1 + "&size=30&from=" + json_object.getString("fromDate") + "&to=" + json_object.getString("toDate") + "&damageType=" + json_object.getString("damageType") +
                                    "&ack=" + json_object.getString("acknowledgeSwitch") + "&email=" + json_object.getString("email") + "&city=" + json_object.getString("city") + "&platform=" + json_object.getString("platform") + "&sort=date&order=" + sortOrder;
                        } else {
                            // Unfiltered, everything currently shown is requested as a single page
                            // sized by the adapter count. For example, 60 loaded rows come back as
                            // page 1 with size=60 in the new order, with the filter parameters
                            // sent empty.
                            int page = 1;
                            sortURL = "page=" + page + "&size=" + adapter.getCount() + "&from=&to=&damageType=&ack=&email=&city=&platform=&sort=date&order=" + sortOrder;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same client and header setup as in loadFilteredServerData.
                    AsyncHttpClient client = new AsyncHttpClient();
                    sharedPref = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    Utils.createAndStartProgressBar(getActivity());
                    client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
                    client.addHeader("x-access-token", sharedPref.getString("token", ""));
                    Log.i("tomas", "from sort tenantName" + sharedPref.getString("accountKey", ""));
                    if (Utils.isNetworkAvailable(getActivity())) {
                        try {
                            client.get(Utils.getDamageReportURL + sortURL, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String result) {
                                    Log.i("ReportingApp", "onSuccess sorting" + result);
                                    try {
                                        if (exception == null && result != null) {
                                            responseObj = new JSONObject(result);
                                            if (responseObj.getBoolean("Error")) {
                                                Toast.makeText(getActivity(), responseObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                            } else {

                                                JSONArray reports = responseObj.getJSONArray("Reports");
                                                damageReports = DamageReports.fromJson(reports);
                                                TextView noReports = (TextView) getActivity().findViewById(R.id.noReports);
                                                if (damageReports.size() == 0) {
                                                    noReports.setVisibility(View.VISIBLE);
                                                } else {
                                                    noReports.setVisibility(View.GONE);
                                                    // A sorted response replaces the whole list and
                                                    // scrolls back to the top.
                                                    adapter.clear();
                                                    adapter.addAll(damageReports);
                                                    adapter.notifyDataSetChanged();
                                                    listView.setSelection(0);
                                                    sharedPref.edit();
                                                    // Setting this flag keeps onResume from fetching the
                                                    // filtered list again. Utils.dr is then pointed at
                                                    // the parsed list itself instead of being refilled.
                                                    filteredReportsLoaded = true;
                                                    Utils.dr = damageReports;
                                                }
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                        Utils.stopProgressBar();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Utils.stopProgressBar();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
                                    // Same failure handling as the filtered request: show the
                                    // server's Message when the body carries Error true.
                                    if (Utils.progress.isShowing()) {
                                        Utils.stopProgressBar();
                                    }
                                    try {
                                        responseObj = new JSONObject(result);
                                        if (responseObj.getBoolean("Error")) {
                                            TextView noReports = (TextView) getActivity().findViewById(R.id.noReports);
                                            noReports.setText(responseObj.getString("Message"));
                                            noReports.setVisibility(View.VISIBLE);
                                            noReports.setTypeface(typeFace);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.stopProgressBar();
                        Toast.makeText(getActivity(), getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView as well, so it performs the first load as well as every reload
        // on return. Setting refresh to false makes the result replace the list.
        listView.setSelection(0);
        refresh = false;
        loadServerReports();
    }
    /**
     * Fetches one unfiltered page on a background thread. Its callbacks read and write the
     * fragment's fields (exception, damageReports, adapter, refresh) and call getActivity, so it
     * must run while the fragment is attached.
     */
    public class GetReportsAsyncHttpConnection extends AsyncTask<String, Void, String> {
        String server_response;
        private ProgressDialog progressDialog;
        int rowNumber;

        public GetReportsAsyncHttpConnection(int rowNumber) {
            this.rowNumber = rowNumber;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            HttpURLConnection urlConnection = null;
            String urlStr = params[0];
            // Cleared at the start so a failure from an earlier run does not block this one.
            exception = null;
            try {
                URL url = new URL(urlStr);
                Log.i("STAsyncHttpConnection", "URL: " + urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                sharedPref = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Same account key and token headers as the AsyncHttpClient requests.
                urlConnection.setRequestProperty("x-account-key", sharedPref.getString("accountKey", ""));
                urlConnection.setRequestProperty("x-access-token", sharedPref.getString("token", ""));
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                Log.i("tomas", "tenantName" + sharedPref.getString("accountKey", ""));
                int statusCode = urlConnection.getResponseCode();
                // Only a 200 response has its body read. Lines are joined without separators,
                // which JSON parsing does not need. The other codes return a built JSON object
                // with Error true and a fixed Message, which onPostExecute shows as a toast just
                // like a server error.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuffer response = new StringBuffer();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                    result = response.toString();
                } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = "{\"Error\" : true, \"Message\" : \"Unauthorized user\"}";
                    return result;

                } else if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    result = "{\"Error\" : true, \"Message\" : \"Request Timed out. Please try again later\"}";
                    return result;

                } else {
                    result = "{\"Error\" : true, \"Message\" : \"Server Error, please try again later\"}";
                    return result;
                }
            } catch (MalformedURLException ex) {
                exception = ex;
                Log.e("SocketTimeout exception", ex.toString());
                return result;
            } catch (SocketTimeoutException ex) {
                exception = ex;
                Log.e("SocketTimeout exception", ex.toString());
                return result;
            } catch (IOException ez) {
                exception = ez;
                Log.e("IO exception", ez.toString());
                return result;
            } catch (Exception ez) {
                exception = ez;
                Log.e("exception=====", ez.toString());
                return result;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // A separate dialog from the Utils progress bar used by the other two paths; back can
            // cancel it, a touch outside cannot.
            progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Error responses, including those built in doInBackground, are shown as a toast
                // of their Message.
                if (exception == null && result != null) {
                    JSONObject responseObj = new JSONObject(result);
                    if (responseObj.getBoolean("Error")) {
                        Toast.makeText(getActivity(), responseObj.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else {

                        JSONArray reports = responseObj.getJSONArray("Reports");
                        Log.i("mira", "reports===" + reports);
                        damageReports = DamageReports.fromJson(reports);
                        // An empty page means the end of the data, so only a toast appears and the
                        // list is kept.
                        if (damageReports.size() == 0) {
                            Toast.makeText(getActivity(), "No more reports found", Toast.LENGTH_SHORT).show();
                        } else {
                            // Utils.dr is cleared together with the adapter so that it stays a
                            // mirror of the displayed list.
                            if (!refresh) {
                                adapter.clear();
                                Utils.dr.clear();
                            }
                            adapter.addAll(damageReports);
                            Utils.dr.addAll(damageReports);
                            reportsLoaded = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Reset so the next run starts with no dialog and no stored failure.
                progressDialog = null;
                exception = null;
            } catch (JSONException e) {
                e.printStackTrace();
                // On malformed JSON the dialog is dismissed as well; exception is not reset on
                // this path, but the next doInBackground clears it.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
