/*
 * Shows damage reports as markers on a Google map inside a fragment, and reloads them from the
 * server when the user comes back from the filter screen. The map loads asynchronously: onMapReady
 * draws whatever reports are already in the shared Utils.dr list. onResume runs only after
 * FilterActivity has set its flag; it then either fetches page 1 of filtered reports or reuses
 * Utils.dr if ListViewFragment already loaded them. Markers are tied to positions in Utils.dr
 * through mHashMap, so tapping an info window opens ViewReportDetails with that report's fields.
 * Lifecycle callbacks are passed on to the MapView.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    MapView mMapView;
    Button filterBtn, sortBtn;
    TextView noReports;
    /**
     * Set once a filtered load has replaced Utils.dr and drawn its markers here; being static, it
     * outlives this fragment instance.
     */
    static boolean fromMapActivity;
    Exception exception;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    public static boolean fromDetails = false;
    /**
     * Static, so the inflated layout is kept across instances of this fragment; onCreateView
     * detaches it from any old parent before inflating again.
     */
    private static View view;
    private GoogleMap mGoogleMap;
    /**
     * Maps each drawn marker to its index in the list passed to displayMarkers; the info-window
     * handler reads that index from Utils.dr, so both lists must hold the reports in the same
     * order.
     */
    HashMap<Marker, Integer> mHashMap = new HashMap<>();
    /**
     * json_object holds the filter criteria saved by the filter screen; responseObj holds the last
     * parsed server reply.
     */
    JSONObject json_object,responseObj = null;
    ArrayList<DamageReports> damageReports;
    ArrayList<DamageReports> damageReportsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedPref = getActivity().getSharedPreferences(
                getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Shares the reference, not a copy, so later changes to Utils.dr show through this list.
        damageReportsList = Utils.dr;
        // The static view may still sit in a container from an earlier instance, so it is detached
        // before a new one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.activity_view_damage_report_maps, container, false);
            mMapView = (MapView) view.findViewById(R.id.map);
            // MapView needs its own onCreate with the saved state before getMapAsync; the map
            // itself arrives later in onMapReady.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);

            filterBtn = (Button) view.findViewById(R.id.filterBtn);
            sortBtn = (Button) view.findViewById(R.id.sortBtn);
            sortBtn.setVisibility(View.INVISIBLE);
            filterBtn.setOnClickListener(this);
            noReports = (TextView) view.findViewById(R.id.noReports);

        } catch (InflateException e) {
        }
        // If inflation threw, this returns the view kept from before, or null on the first run.
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterBtn:
                Intent intent = new Intent();
                // The filter screen runs in a new task; when the user comes back, onResume checks
                // FilterActivity.fromFilter to decide whether to reload.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getActivity(), FilterActivity.class);
                startActivity(intent);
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
        // Only after the filter screen has run; otherwise the map keeps what onMapReady drew.
        if (FilterActivity.fromFilter) {
            try {
                // The criteria are stored as a JSON string under "json"; an empty or malformed
                // value throws, is logged, and leaves json_object unchanged.
                json_object = new JSONObject(sharedPref.getString("json", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If ListViewFragment has already fetched the filtered reports into Utils.dr, no
            // request is made and the shared list is reused; otherwise page 1 is requested.
            if (!ListViewFragment.filteredReportsLoaded) {
                loadFilteredServerData(1);
            }else{
                damageReportsList= Utils.dr;
            }
        }
        mMapView.onResume();
    }

    /**
     * Fetches one page of filtered reports; on success it redraws the map and replaces the
     * contents of Utils.dr. rowNum becomes the page parameter.
     */
    public void loadFilteredServerData(final int rowNum) {
        AsyncHttpClient client = new AsyncHttpClient();
        sharedPref = getActivity().getSharedPreferences(getActivity().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Started before the network check; the offline branch and both response callbacks stop
        // it.
        Utils.createAndStartProgressBar(getActivity());

        // Both headers come from preferences, and a missing value is sent as an empty string.
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("token", ""));
        String URL;
        if (Utils.isNetworkAvailable(getActivity())) {
            try {
                Log.i("devlog", "filter elseeeee");
                // Page size is fixed at 30, and each filter field is appended exactly as read from
                // json_object, e.g. rowNum 1 gives "page=1&size=30&from=…". A missing key throws
                // JSONException, which is caught at the end, so no request is sent.
                URL = Utils.getDamageReportURL + "page=" + rowNum + "&size=" + 30 + "&from=" + json_object.getString("fromDate")
                        + "&to=" + json_object.getString("toDate") + "&damageType=" + json_object.getString("damageType")
                        + "&ack=" + json_object.getString("acknowledgeSwitch") + "&city=" + json_object.getString("city")
                        + "&email=" + json_object.getString("email")
                        + "&platform=" + json_object.getString("platform");

                client.get(URL, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String result) {
                        Log.i("ReportingApp", "onSuccess filter" + result);//Log Response
                        try {
                            // A null body is treated as an error and shows the generic error
                            // toast.
                            if (exception == null && result != null) {
                                responseObj = new JSONObject(result);
                                // The reply carries a boolean "Error"; when it is true, its
                                // "Message" is shown and the map is left as it was.
                                if (responseObj.getBoolean("Error")) {
                                    Toast.makeText(getActivity(), responseObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONArray reports = responseObj.getJSONArray("Reports");
                                    damageReports = DamageReports.fromJson(reports);
                                    // An empty result clears the old markers and shows the
                                    // no-reports label, leaving Utils.dr untouched.
                                    if (damageReports.size() == 0) {
                                        noReports.setVisibility(View.VISIBLE);
                                        mGoogleMap.clear();
                                    }else{
                                        mGoogleMap.clear();
                                        noReports.setVisibility(View.GONE);
                                        // Order matters: Utils.dr is emptied, markers are drawn
                                        // with indices 0..n-1 of this list, then the same reports
                                        // are added to Utils.dr. Marker index i therefore matches
                                        // Utils.dr position i when an info window is tapped later.
                                        Utils.dr.clear();
                                      displayMarkers(damageReports);
                                        // Marks the filtered list as loaded, so the next onResume
                                        // reuses Utils.dr instead of fetching again.
                                        ListViewFragment.filteredReportsLoaded = true;
                                        Utils.dr.addAll(damageReports);
                                        fromMapActivity = true;
                                    }

                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            Utils.stopProgressBar();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.stopProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String result, Throwable t) {
                        // The bar may already be closed, so it is stopped only while showing.
                        if (Utils.progress.isShowing()) {
                            Utils.stopProgressBar();
                        }
                        try {
                            // An error reply may still carry a JSON body; its message replaces the
                            // no-reports label text. A null or non-JSON body throws and is only
                            // logged.
                            responseObj = new JSONObject(result);
                            if (responseObj.getBoolean("Error")) {
                                TextView noReports = (TextView) getActivity().findViewById(R.id.noReports);
                                noReports.setText(responseObj.getString("Message"));
                                noReports.setVisibility(View.VISIBLE);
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

    /**
     * Draws one marker per report, with an icon chosen by damage type, and wires info-window taps
     * to the details screen. Callers pass a non-empty list, so the camera ends on the last
     * report's position at zoom 10.
     */
    private void displayMarkers(ArrayList<DamageReports> damageReports){
        LatLng coordinate =null;
        for (int i = 0; i < damageReports.size(); i++) {
            Bitmap icon;
            // The icon is chosen by a case-insensitive match: "Tree" or "TREE" both give the tree
            // marker, and any type not listed falls through to the electric equipment marker.
            if (damageReports.get(i).damageType.equalsIgnoreCase("tree")) {
                icon = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.map_marker_tree);

            }else if (damageReports.get(i).damageType.equalsIgnoreCase("GAS EQUIPMENT")) {

                icon = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.map_marker_gas);
            }else if (damageReports.get(i).damageType.equalsIgnoreCase("WIRE")) {

                icon = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.map_marker_wire);

            }else if (damageReports.get(i).damageType.equalsIgnoreCase("POLE")) {

                icon = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.map_marker_pole);
            }else if (damageReports.get(i).damageType.equalsIgnoreCase("FIRE")) {

                icon = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.map_marker_fire);
            }else {

                icon = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.map_marker_electric_equipment);
            }


            // coordinate lives outside the loop so the camera can move to the last marker
            // afterwards.
            coordinate= new LatLng(damageReports.get(i).latitude,damageReports.get(i).longitude);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(coordinate)
                    .title(damageReports.get(i).damageSubType)
                    .snippet(damageReports.get(i).resolvedAddress)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));

            // i is the position in the list passed in, which callers keep equal to the position in
            // Utils.dr.
            mHashMap.put(marker, i);

            // Returning false keeps the map's default behavior of centering on the marker and
            // opening its info window. Setting it on each pass replaces the previous listener with
            // an identical one.
            mGoogleMap.setOnMarkerClickListener(
                    new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    }
            );

            // One listener serves all markers; it maps the tapped marker back to its report
            // through mHashMap.
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    int pos = mHashMap.get(marker);
                    Intent i = new Intent();
                    // Reads the shared list rather than the parameter, relying on the index match
                    // kept by the callers.
                    ArrayList<DamageReports> damageReports = Utils.dr;
                    i.putExtra("name", damageReports.get(pos).submitterName);
                    i.putExtra("email", damageReports.get(pos).submitterEmail);
                    i.putExtra("phone", damageReports.get(pos).submitterPhone);
                    i.putExtra("date", damageReports.get(pos).submittedDate);
                    i.putExtra("damageType", damageReports.get(pos).damageType + "/" + damageReports.get(pos).damageSubType);
                    i.putExtra("deviceAddress", damageReports.get(pos).resolvedAddress);
                    i.putExtra("userAddress", damageReports.get(pos).userAddress);
                    i.putExtra("roadBlocked", damageReports.get(pos).roadBlocked);
                    i.putExtra("isSafe", damageReports.get(pos).isSafe);
                    i.putExtra("poleNumber", damageReports.get(pos).poleNumber);
                    i.putExtra("comments", damageReports.get(pos).comments);
                    i.putExtra("thumbnailUrl1", damageReports.get(pos).thumbnailUrl1);
                    i.putExtra("thumbnailUrl2", damageReports.get(pos).thumbnailUrl2);
                    i.putExtra("imageUrl1", damageReports.get(pos).imageUrl1);
                    i.putExtra("imageUrl2", damageReports.get(pos).imageUrl2);
                    i.putExtra("reportLink", damageReports.get(pos).reportLink);
                    i.putExtra("lat", damageReports.get(pos).latitude);
                    i.putExtra("lng", damageReports.get(pos).longitude);
                    i.putExtra("stateShortName", damageReports.get(pos).submitterState);
                    i.putExtra("city", damageReports.get(pos).submitterCity);

                    // A degree-formatted text of the position is passed alongside the raw lat and
                    // lng.
                    String formatedLoc = Utils.getFormattedLocationInDegree(damageReports.get(pos).latitude, damageReports.get(pos).longitude);
                    i.putExtra("geoLocation", formatedLoc);
                    i.putStringArrayListExtra("tagsName", damageReports.get(pos).tagsList);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.setClass(getActivity(), ViewReportDetails.class);
                    startActivity(i);
                }
            });
            }
        // Centers on the last drawn report at zoom 10; coordinate stays null for an empty list,
        // which callers avoid by checking the size first.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 10));

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for displayMarkers and for the filter request's callbacks.
        mGoogleMap = googleMap;

        // Found through the activity, whose view hierarchy contains this fragment's view once it
        // is attached.
        TextView noReports = (TextView) getActivity().findViewById(R.id.noReports);
        // Checks the shared list; damageReportsList refers to that same list, since both places
        // that assign it use Utils.dr.
        if(Utils.dr.size()!=0) {
            noReports.setVisibility(View.GONE);
            displayMarkers(damageReportsList);
        }else{
            noReports.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView does not follow the fragment lifecycle by itself, so this and the callbacks
        // below pass each event on.
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its state across recreation; onCreateView hands this bundle back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();

    }
}
