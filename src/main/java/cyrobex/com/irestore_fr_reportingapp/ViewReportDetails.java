/*
 * Shows one damage report on a detail screen, with every value taken from the launching Intent's
 * extras: labelled text fields, a map marker and up to two photo thumbnails. onCreate fills the
 * screen, requests the map (answered later by onMapReady) and starts the thumbnail loaders. The
 * loaders cache PNG files under DCIM/ReportingApp on external storage and always display them by
 * reading the cached file back. Tapping a loaded thumbnail stores the full-size image name in
 * shared preferences, then either opens PinchZoomActivity on the cached file or first fetches the
 * image as Base64 JSON and saves it under FullImage. Those preference keys carry the name to the
 * asynchronous success callbacks and are cleared in onDestroy.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewReportDetails extends PermissionsActivity implements OnMapReadyCallback {
    /**
     * The fragment of this instance; getMapAsync on it later calls onMapReady on this activity.
     */
    MapFragment mapFragment;
    TextView expandText;
    ImageView thumbnailOne, thumbnailTwo;
    ProgressBar pBarOne, pBarTwo;
    Typeface typeFace;
    SharedPreferences.Editor editor;
    /**
     * URL_one and URL_two hold the URL-decoded thumbnail file names and are read again inside the
     * download callbacks. fullImage holds the raw file name of whichever full image was requested
     * last and is shared by both full-image methods. rootDirectory is the external-storage root
     * from which every cache path is built.
     */
    String URL_one, URL_two, rootDirectory,fullImage, addressDevice, addressUser,s3BucketName;
    /**
     * appDirectory caches thumbnails; fullappDirectory, its FullImage subfolder, caches full-size
     * images.
     */
    File appDirectory,fullappDirectory;
    private GoogleMap mMap;
    /**
     * firstimageName and secondimageName are the last path segments of imageUrl1 and imageUrl2,
     * set when a thumbnail is tapped and mirrored into shared preferences under keys of the same
     * names.
     */
    String firstimageName;
    String secondimageName;
    /**
     * Opened once in onCreate; editor is the single editor used by the click handlers and by
     * onDestroy.
     */
    SharedPreferences sharedPref;
    DamageReports d;

    /**
     * The font is loaded before setActionBar and the label styling that use it, and the cache
     * directories are created before the thumbnail loaders that read and write them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.damage_report_details);

        /******** Sets Custom Font *********/
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");

        /******** To Retrieve Stored Data From SharedPreferences *********/
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        s3BucketName = sharedPref.getString("s3BucketName","");
        editor = sharedPref.edit();

        /******** To Initialize Map Fragment *********/
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map is not ready at this point; the marker is placed in onMapReady once this
        // asynchronous request completes.
        mapFragment.getMapAsync(this);

        /************ Stops Scroll View from Parent Scrollview ***********/
        final ScrollView mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        // A transparent image lies over the map and steers touches. On DOWN and MOVE it asks the
        // outer ScrollView not to intercept, so drags pan the map instead of scrolling the page,
        // and it returns false so the event is not consumed here. On UP it lets the ScrollView
        // intercept again. Any other action is consumed without changing interception.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });
        /************ Stops Scroll View from Parent Scrollview ***********/

        rootDirectory = Environment.getExternalStorageDirectory().toString();
        // Every later cache lookup and save builds these same DCIM/ReportingApp paths from
        // rootDirectory.
        appDirectory = new File(rootDirectory + "/DCIM/ReportingApp/");
        fullappDirectory = new File(rootDirectory + "/DCIM/ReportingApp/FullImage");
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        // fullappDirectory is created after appDirectory because mkdir makes only the last path
        // element.
        if (!fullappDirectory.exists()) {
            fullappDirectory.mkdir();
        }

        /******** Calls Functions *********/
        setActionBar();

        thumbnailOne = (ImageView) findViewById(R.id.thumbnail_one);
        thumbnailTwo = (ImageView) findViewById(R.id.thumbnail_two);
        expandText = (TextView) findViewById(R.id.expandText);

        pBarOne = (ProgressBar) findViewById(R.id.progress);
        pBarTwo = (ProgressBar) findViewById(R.id.progressSecond);

        // Without a network the thumbnails cannot be fetched, so both spinners start hidden.
        // Further down, the second spinner is shown again only when online.
        if (!Utils.isNetworkAvailable(ViewReportDetails.this)) {
            pBarOne.setVisibility(View.GONE);
            pBarTwo.setVisibility(View.GONE);
        }

        // The caller must always pass thumbnailUrl1 and thumbnailUrl2, with an empty string for
        // none, because getStringExtra returns null for a missing extra and isEmpty would then
        // throw. The same holds for deviceAddress, userAddress, poleNumber, comments and
        // damageType, and for the tagsName list read below. With neither image, both slots and
        // spinners are hidden and the caption becomes a centred notice.
        if (getIntent().getStringExtra("thumbnailUrl1").isEmpty() && getIntent().getStringExtra("thumbnailUrl2").isEmpty()) {
            thumbnailOne.setVisibility(View.GONE);
            thumbnailTwo.setVisibility(View.GONE);
            pBarOne.setVisibility(View.GONE);
            pBarTwo.setVisibility(View.GONE);
            expandText.setText("No images are available");
            expandText.setGravity(Gravity.CENTER);
        }

        /******** To Set/Initialize Various Damage Report Details *********/
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView userEmail = (TextView) findViewById(R.id.userEmail);
        TextView userPhone = (TextView) findViewById(R.id.userPhone);
        TextView submittedDate = (TextView) findViewById(R.id.submittedDate);
        TextView damageType = (TextView) findViewById(R.id.damageType);
        TextView deviceAddress = (TextView) findViewById(R.id.deviceAddress);
        TextView userAddress = (TextView) findViewById(R.id.userAddress);
        TextView geoLocation = (TextView) findViewById(R.id.geoLocation);
        TextView roadBolcked = (TextView) findViewById(R.id.roadlocked);
        TextView isSafe = (TextView) findViewById(R.id.safeArea);
        TextView poleNumber = (TextView) findViewById(R.id.poleNumber);
        TextView comments = (TextView) findViewById(R.id.comments);
        TextView tags = (TextView) findViewById(R.id.tags);

        TextView userNameLabel = (TextView) findViewById(R.id.userNameLabel);
        TextView userEmailLabel = (TextView) findViewById(R.id.userEmailLabel);
        TextView userPhoneLabel = (TextView) findViewById(R.id.userPhoneLabel);
        TextView submittedDateLabel = (TextView) findViewById(R.id.submittedDateLabel);
        TextView damageTypeLabel = (TextView) findViewById(R.id.damageTypeLabel);
        TextView deviceAddressLabel = (TextView) findViewById(R.id.deviceAddressLabel);
        TextView userAddressLabel = (TextView) findViewById(R.id.userAddressLabel);
        TextView geoLocationLabel = (TextView) findViewById(R.id.geoLocationLabel);
        TextView roadBolckedLabel = (TextView) findViewById(R.id.roadlockedLabel);
        TextView isSafeLabel = (TextView) findViewById(R.id.safeAreaLabel);
        TextView poleNumberLabel = (TextView) findViewById(R.id.poleNumberLabel);
        TextView commentsLabel = (TextView) findViewById(R.id.commentsLabel);
        TextView tagsLabel = (TextView) findViewById(R.id.tagsLabel);

        ImageView share = (ImageView)findViewById(R.id.shareBtn);
        // Sends the reportLink extra as plain text through a chooser, so any app that accepts text
        // can receive it.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent .setType("text/plain");
                txtIntent .putExtra(android.content.Intent.EXTRA_SUBJECT,"reportLink");
                txtIntent .putExtra(android.content.Intent.EXTRA_TEXT,getIntent().getStringExtra("reportLink"));
                startActivity(Intent.createChooser(txtIntent , "Share"));
            }
        });

        /******** Sets Clickable Phone No. To Redirect To Phone App *********/
        try {
            // The outer catch swallows anything not handled inside, such as the
            // NullPointerException thrown when the phone extra is absent. In that case the phone
            // field keeps its layout default and is not tappable.
            final String phoneNumber = getIntent().getStringExtra("phone").trim();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Parsed with US as the default region, so a number with no country code is taken
                // as a US number. NATIONAL format shows 2125551234 as (212) 555-1234. If parsing
                // fails, the view keeps its layout text and gets no click handler.
                Phonenumber.PhoneNumber phNumberProto = phoneUtil.parse(phoneNumber, "US");
                userPhone.setText(phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                userPhone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The raw extra, not the formatted text, goes into the tel: URI. The call
                        // starts only when getPermissionStatus returns GRANTED; any other status
                        // shows a toast.
                        String phnum = getIntent().getStringExtra("phone").trim();
                        int status = PermissionsActivity.getPermissionStatus(ViewReportDetails.this, Manifest.permission.CALL_PHONE);
                        if (status == PermissionsActivity.GRANTED) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + phnum));
                            startActivity(callIntent);
                        }
                        else {
                            Toast.makeText(ViewReportDetails.this, "Please enable call permissions in the app settings", Toast.LENGTH_LONG).show();
                        }
                    }

                });
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } catch (Exception e) {
        }
        /******** Sets Clickable Phone No. To Redirect To Phone App *********/

        /******** Formats Device And User Address *********/
        if (!getIntent().getStringExtra("deviceAddress").isEmpty()) {
            // An empty extra becomes an empty string, so the formatting below always works on a
            // non-null value.
            addressDevice = getIntent().getStringExtra("deviceAddress");
        } else
            addressDevice = "";

        if (!getIntent().getStringExtra("userAddress").isEmpty()) {
            addressUser = getIntent().getStringExtra("userAddress");
        } else
            addressUser = "";

        // Splits at the first comma onto two lines and drops ', USA' from the rest. For '12 Main
        // St, Springfield, IL 62701, USA', i is 10, giving '12 Main St' and 'Springfield, IL
        // 62701'. An empty address gives -1, and a comma at index 0 or 1 is below 2, so both cases
        // are shown unchanged.
        int i = addressDevice.indexOf(',');
        if (i >= 2) {
            String firstPart = addressDevice.substring(0, i);
            String secondPart = addressDevice.substring(i + 1);
            if (secondPart.contains(", USA")) {
                deviceAddress.setText(firstPart.trim() + "\n" + secondPart.trim().replace(", USA", ""));
            } else {
                deviceAddress.setText(firstPart.trim() + "\n" + secondPart.trim());
            }
        } else {
            deviceAddress.setText(addressDevice);
        }

        // Same two-line split and ', USA' removal for the user's address.
        int j = addressUser.indexOf(',');
        if (j >= 2) {
            String firstPart = addressUser.substring(0, j);
            String secondPart = addressUser.substring(j + 1);
            if (secondPart.contains(", USA")) {
                userAddress.setText(firstPart.trim() + "\n" + secondPart.trim().replace(", USA", ""));
            } else {
                userAddress.setText(firstPart.trim() + "\n" + secondPart.trim());
            }
        } else {
            userAddress.setText(addressUser);
        }
        /******** Formats Device And User Address *********/

        /******** Sets All Damage Report Details *********/
        userName.setText(getIntent().getStringExtra("name"));
        userEmail.setText(getIntent().getStringExtra("email"));
        submittedDate.setText(Utils.convertDate(getIntent().getStringExtra("date")));
        damageType.setText(getIntent().getStringExtra("damageType"));
        geoLocation.setText(String.valueOf(getIntent().getStringExtra("geoLocation")));
        // A missing boolean extra defaults to false, so an absent flag reads No.
        if (getIntent().getBooleanExtra("roadBlocked", false)) {
            roadBolcked.setText("Yes");
        } else {
            roadBolcked.setText("No");
        }

        if (getIntent().getBooleanExtra("isSafe", false)) {
            isSafe.setText("Yes");
        } else {
            isSafe.setText("No");
        }

        // An empty pole number shows NA rather than a blank field; comments below follow the same
        // rule.
        if (!getIntent().getStringExtra("poleNumber").isEmpty() && !getIntent().getStringExtra("poleNumber").equalsIgnoreCase("")) {
            poleNumber.setText(getIntent().getStringExtra("poleNumber"));
        } else
            poleNumber.setText("NA");

        if (!getIntent().getStringExtra("comments").isEmpty() && !getIntent().getStringExtra("comments").equalsIgnoreCase("")) {
            comments.setText(getIntent().getStringExtra("comments"));
        } else
            comments.setText("NA");

        // The copied list is printed with ArrayList.toString, so the tags Flood and Urgent appear
        // as [Flood, Urgent]. The tags row is made visible only when the list is non-empty.
        ArrayList<String> list = getIntent().getStringArrayListExtra("tagsName");
        ArrayList<String> tagsList = new ArrayList<String>();
        if (list.size() > 0) {
            LinearLayout tagsLayout = (LinearLayout) findViewById(R.id.tagsLayout);
            tagsLayout.setVisibility(View.VISIBLE);
            for (int j1 = 0; j1 < list.size(); j1++) {
                tagsList.add(list.get(j1));
            }
            tags.setText(tagsList.toString());
        }
        /******** Sets All Damage Report Details *********/

        /******** Sets Damage Report Detail Label And Value With Custom Font *********/
        userNameLabel.setTypeface(typeFace);
        userEmailLabel.setTypeface(typeFace);
        userPhoneLabel.setTypeface(typeFace);
        submittedDateLabel.setTypeface(typeFace);
        damageTypeLabel.setTypeface(typeFace);
        deviceAddressLabel.setTypeface(typeFace);
        userAddressLabel.setTypeface(typeFace);
        geoLocationLabel.setTypeface(typeFace);
        roadBolckedLabel.setTypeface(typeFace);
        isSafeLabel.setTypeface(typeFace);
        poleNumberLabel.setTypeface(typeFace);
        commentsLabel.setTypeface(typeFace);
        tagsLabel.setTypeface(typeFace);

        userName.setTypeface(typeFace);
        userEmail.setTypeface(typeFace);
        userPhone.setTypeface(typeFace);
        submittedDate.setTypeface(typeFace);
        damageType.setTypeface(typeFace);
        deviceAddress.setTypeface(typeFace);
        userAddress.setTypeface(typeFace);
        geoLocation.setTypeface(typeFace);
        roadBolcked.setTypeface(typeFace);
        isSafe.setTypeface(typeFace);
        poleNumber.setTypeface(typeFace);
        comments.setTypeface(typeFace);
        tags.setTypeface(typeFace);
        /******** Sets Damage Report Detail Label And Value With Custom Font *********/

        if (!getIntent().getStringExtra("thumbnailUrl1").isEmpty()) {
            // The first slot is loaded without changing any visibility. The second slot below
            // makes its frame and image visible first, and its spinner only when online.
            showFirstThumbnail();
        }

        if (!getIntent().getStringExtra("thumbnailUrl2").isEmpty()) {
            FrameLayout secondThumbnailLayout = (FrameLayout) findViewById(R.id.secondThumbnailLayout);
            secondThumbnailLayout.setVisibility(View.VISIBLE);
            thumbnailTwo.setVisibility(View.VISIBLE);
            if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                pBarTwo.setVisibility(View.VISIBLE);
            } else {
                pBarTwo.setVisibility(View.GONE);
            }
            showSecondThumbnail();
        }
    }

    /**
     * Only prints to standard output; it reads and changes no map or view state.
     */
    public static void updateMap() {
        System.out.println("updateMap() called");
    }

    /******** To Adds Custom Marker In Map According To Damage Report Type *********/
    @Override
    public void onMapReady(GoogleMap map) {
        // Coordinates come from the lat and lng extras, each 0 when absent. The map is cleared
        // first so that only this report's marker remains.
        LatLng geotag = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        map.clear();
        Bitmap icon;
        // The icon is chosen by case-sensitive substring tests on damageType, and the first match
        // wins. For example, 'WIRE DOWN ON POLE' gets the wire marker because WIRE is tested
        // before POLE. Anything unmatched gets the electric-equipment marker.
        if (getIntent().getStringExtra("damageType").contains("TREE")) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_tree);
        } else if (getIntent().getStringExtra("damageType").contains("GAS EQUIPMENT")) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_gas);
        } else if (getIntent().getStringExtra("damageType").contains("WIRE")) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_wire);
        } else if (getIntent().getStringExtra("damageType").contains("POLE")) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_pole);
        } else if (getIntent().getStringExtra("damageType").contains("FIRE")) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_fire);
        } else {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_electric_equipment);
        }
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.addMarker(new MarkerOptions().position(geotag).icon(BitmapDescriptorFactory.fromBitmap(icon)));
        // Animates to zoom level 5 centred on the marker; the zoom controls enabled above let the
        // user zoom further.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(geotag , 5.0f));
    }
    /******** To Adds Custom Marker In Map According To Damage Report Type *********/

    /******** Sets The Title In Custom Action Bar *********/
    public void setActionBar() {
        // Inflates the custom title layout and shows it as the whole action bar, hiding the home
        // icon and the default title. The title uses typeFace, which is why onCreate loads the
        // font before calling this.
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_titlebar, null);
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) v.findViewById(R.id.btn2);
        title.setText("Damage Report Details");
        title.setTypeface(typeFace);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
    }
    /******** Sets The Title In Custom Action Bar *********/

    /******** To Download And Save First Thumbnail In Local Directory *********/
    public void showFirstThumbnail() {
        // The cache name is the last path segment of thumbnailUrl1, URL-decoded, so
        // '.../reports/thumb%20one.png' becomes 'thumb one.png'. A cached file is shown at once.
        // Otherwise, when online, the decoded URL is fetched with GET and the result goes through
        // SaveImage and then setThumbnailOne. Two URLs ending in the same segment share one cached
        // file.
        try {
            URL_one = URLDecoder.decode(getIntent().getStringExtra("thumbnailUrl1").substring(getIntent().getStringExtra
                    ("thumbnailUrl1").lastIndexOf("/") + 1), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!getIntent().getStringExtra("thumbnailUrl1").isEmpty()) {
            File myDir = new File(rootDirectory + "/DCIM/ReportingApp/" + URL_one);
            if (!myDir.exists()) {
                if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    try {
                        // The handler runs after onCreate has returned and reads URL_one from the
                        // field when the response arrives.
                        client.get(URLDecoder.decode(getIntent().getStringExtra("thumbnailUrl1"), "UTF-8"), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // The bytes are decoded, written to disk as PNG, then read back by
                                // setThumbnailOne, so the view always shows the cached copy rather
                                // than this in-memory bitmap.
                                final Bitmap bmp = BitmapFactory.decodeByteArray(response, 0, response.length);
                                SaveImage(bmp, URL_one);
                                setThumbnailOne(URL_one);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // The spinner is hidden on failure. The toast appears only when
                                // the top activity of the most recent task is this class, so a
                                // user who has left the screen sees nothing.
                                pBarOne.setVisibility(View.GONE);
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
                                for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                                    if (aTask.topActivity.getClassName().equals("cyrobex.com.irestore_fr_reportingapp.ViewReportDetails")) {
                                        Toast.makeText(ViewReportDetails.this, "Error While Downloading Thumbnail Image", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline with no cached copy: only a toast, since onCreate already hid the
                    // spinner when the network was unavailable.
                    Toast.makeText(ViewReportDetails.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                setThumbnailOne(URL_one);
            }
        }

    }
    /******** To Download And Save First Thumbnail In Local Directory *********/

    /******** To Download And Save First Full Image In Local Directory *********/
    public void showFirstFullImage(String imageUrl1) {
        try {
            // Unlike the thumbnail names, the full-image name is the raw last segment without
            // URL-decoding, which matches the name the thumbnail click handler checks. fullImage
            // is a field shared with showsecondFullImage and is read again when the response
            // arrives.
            fullImage = imageUrl1.substring(imageUrl1.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!imageUrl1.isEmpty()) {
            File myDir = new File(rootDirectory + "/DCIM/ReportingApp/FullImage/" + fullImage);
            if (!myDir.exists()) {
                if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // A progress indicator from Utils starts here. It is stopped on failure, on an
                    // unreadable reply, or once the image is saved.
                    Utils.createAndStartProgressBar(ViewReportDetails.this);
                    // The request carries the accountKey and token stored in preferences; empty
                    // strings are sent when either is missing.
                    client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
                    client.addHeader("x-access-token", sharedPref.getString("token", ""));
                    RequestParams params = new RequestParams();
                    params.put("imageURL", imageUrl1);
                    Log.i("reportdev", "22222" + imageUrl1);
                    try {
                        // The server answers with JSON whose Data field holds the Base64-encoded
                        // image. It is decoded to a bitmap and saved under FullImage, and the
                        // viewer is then given only the file name.
                        client.post(Utils.downloadFullImageS3URL, params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    String encodedImage = jsonResponse.get("Data").toString();
                                    byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    SaveFullImage(decodedByte, fullImage);
                                    Utils.stopProgressBar();
                                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                    List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
                                    for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                                        // The viewer opens only when this screen is still on top
                                        // and the firstimageName key has not been cleared. The
                                        // thumbnail click handler writes that key before this
                                        // request starts.
                                        if (aTask.topActivity.getClassName().equals("cyrobex.com.irestore_fr_reportingapp.ViewReportDetails") && !sharedPref.getString("firstimageName","").isEmpty()) {
                                            Intent intent = new Intent();
                                            intent.putExtra("imageOne",sharedPref.getString("firstimageName",""));
                                            intent.setClass(ViewReportDetails.this, PinchZoomActivity.class);
                                            startActivity(intent);

                                        }
                                    }

                                } catch (Exception e) {
                                    Utils.stopProgressBar();
                                    Toast.makeText(ViewReportDetails.this, "Error While Downloading Full Image", Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
                                for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                                    if (aTask.topActivity.getClassName().equals("cyrobex.com.irestore_fr_reportingapp.ViewReportDetails")) {

                                        Toast.makeText(ViewReportDetails.this, "Error While Downloading Full Image", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Stopped whether or not the toast was shown.
                                Utils.stopProgressBar();

                            }
                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ViewReportDetails.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Already cached: the viewer opens at once with the name stored in preferences.
                Intent intent = new Intent();
                intent.putExtra("imageOne",sharedPref.getString("firstimageName",""));
                intent.setClass(ViewReportDetails.this, PinchZoomActivity.class);
                startActivity(intent);
            }
        }
    }
    /******** To Download And Save Full Size First Image In Local Directory *********/

    /******** To Download And Save Full Size Second Image In Local Directory *********/
    public void showsecondFullImage(String imageUrl2) {
        // Works like showFirstFullImage for imageUrl2, with the same endpoint, headers and Base64
        // handling. The viewer is opened with the secondImage extra, gated on the secondimageName
        // preference.
        try {
            fullImage = imageUrl2.substring(imageUrl2.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!imageUrl2.isEmpty()) {
            File myDir = new File(rootDirectory + "/DCIM/ReportingApp/FullImage/" + fullImage);
            if (!myDir.exists()) {
                if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    Utils.createAndStartProgressBar(ViewReportDetails.this);
                    client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
                    client.addHeader("x-access-token", sharedPref.getString("token", ""));
                    RequestParams params = new RequestParams();
                    params.put("imageURL", imageUrl2);
                    try {
                        client.post(Utils.downloadFullImageS3URL, params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    String encodedImage = jsonResponse.get("Data").toString();
                                    byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    SaveFullImage(decodedByte, fullImage);
                                    Utils.stopProgressBar();
                                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                    List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
                                    for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                                        if (aTask.topActivity.getClassName().equals("cyrobex.com.irestore_fr_reportingapp.ViewReportDetails") && !sharedPref.getString("secondimageName","").isEmpty()) {
                                            Intent intent = new Intent();
                                            intent.putExtra("secondImage",sharedPref.getString("secondimageName",""));
                                            intent.setClass(ViewReportDetails.this, PinchZoomActivity.class);
                                            startActivity(intent);

                                        }
                                    }
                                } catch (Exception e) {
                                    Utils.stopProgressBar();
                                    Toast.makeText(ViewReportDetails.this, "Error While Downloading Full Image", Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
                                for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                                    if (aTask.topActivity.getClassName().equals("cyrobex.com.irestore_fr_reportingapp.ViewReportDetails")) {
                                        Toast.makeText(ViewReportDetails.this, "Error While Downloading Full Image", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                Utils.stopProgressBar();
                            }
                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    } else {
                    Toast.makeText(ViewReportDetails.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Cached copy: the viewer opens immediately, with no request.
                Intent intent = new Intent();
                intent.putExtra("secondImage",sharedPref.getString("secondimageName",""));
                intent.setClass(ViewReportDetails.this, PinchZoomActivity.class);
                startActivity(intent);
            }
        }
    }
    /******** To Download And Save Full Size Second Image In Local Directory *********/

    /******** To Download And Save Second Thumbnail In Local Directory *********/
    public void showSecondThumbnail() {
        try {
            // Works like showFirstThumbnail for the second image. It is keyed by URL_two, so both
            // downloads can be in flight without overwriting each other's name.
            URL_two = URLDecoder.decode(getIntent().getStringExtra("thumbnailUrl2").substring(getIntent().getStringExtra("thumbnailUrl2").lastIndexOf("/") + 1), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!getIntent().getStringExtra("thumbnailUrl2").isEmpty()) {
            File myDir = new File(rootDirectory + "/DCIM/ReportingApp/" + URL_two);
            if (!myDir.exists()) {
                if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    try {
                        client.get(URLDecoder.decode(getIntent().getStringExtra("thumbnailUrl2"), "UTF-8"), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                final Bitmap bmp = BitmapFactory.decodeByteArray(response, 0, response.length);
                                SaveImage(bmp, URL_two);
                                setThumbnailTwo(URL_two);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // Failure hides only the second spinner; the toast follows the
                                // same top-activity rule as for the first thumbnail.
                                pBarTwo.setVisibility(View.GONE);
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
                                for (ActivityManager.RunningTaskInfo aTask : alltasks) {
                                    if (aTask.topActivity.getClassName().equals("cyrobex.com.irestore_fr_reportingapp.ViewReportDetails")) {
                                        Toast.makeText(ViewReportDetails.this, "Error While Downloading Thumbnail Image", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                            @Override
                            public void onRetry(int retryNo) {
                            }
                        });

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ViewReportDetails.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                setThumbnailTwo(URL_two);
            }
        }

    }
    /******** To Download And Save Second Thumbnail In Local Directory *********/

    /******** To Set First Downloaded Thumbnail Image In View *********/
    public void setThumbnailOne(String image) {
        // image is the decoded thumbnail name. The spinner is hidden before the file is read, so a
        // missing file, caught as an IOException, still removes the spinner and leaves the slot
        // without a bitmap.
        if (image != null) {
            pBarOne.setVisibility(View.GONE);
            File f = new File(appDirectory, image);
            try (FileInputStream in = new FileInputStream(f)) {
                Bitmap b = BitmapFactory.decodeStream(in);
                thumbnailOne.setImageBitmap(b);

                // The listener is attached only after the file has been opened, so a thumbnail
                // whose file is missing is not tappable.
                thumbnailOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // With no '/' in imageUrl1, lastIndexOf returns -1 and the whole
                            // string is used. An empty imageUrl1 gives an empty name, which leads
                            // to the not-uploaded toast.
                            firstimageName = getIntent().getStringExtra("imageUrl1").substring(getIntent().getStringExtra("imageUrl1").lastIndexOf("/") + 1);
                            File myDir = new File(rootDirectory + "/DCIM/ReportingApp/FullImage/" + firstimageName);
                            if (!firstimageName.isEmpty()) {
                            // commit writes synchronously, so the name is in preferences before
                            // showFirstFullImage starts the request whose success handler reads it
                            // back.
                            editor.putString("firstimageName",firstimageName);
                            editor.commit();
                            // The cache is checked here as well as inside showFirstFullImage, so a
                            // cached image opens the viewer without any network check.
                            if (!myDir.exists()) {
                                if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                                    showFirstFullImage(getIntent().getStringExtra("imageUrl1"));
                                } else {
                                    Toast.makeText(ViewReportDetails.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("imageOne",firstimageName);
                                intent.setClass(ViewReportDetails.this, PinchZoomActivity.class);
                                startActivity(intent);
                            }
                        }
                            else {
                                Toast.makeText(ViewReportDetails.this, "Full Image has not been uploaded for this thumbnail", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any failure, including a missing imageUrl1 extra, only prints a
                            // stack trace; the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /******** To Set First Downloaded Thumbnail Image In View *********/

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /******** To Set Second Downloaded Thumbnail Image In View *********/
    public void setThumbnailTwo(String image) {
        // Same flow as setThumbnailOne for the second slot, using imageUrl2, the secondimageName
        // key and showsecondFullImage.
        if (image != null) {
            pBarTwo.setVisibility(View.GONE);
            File f = new File(appDirectory, image);
            try (FileInputStream in = new FileInputStream(f)) {
                Bitmap b = BitmapFactory.decodeStream(in);
                thumbnailTwo.setImageBitmap(b);

                thumbnailTwo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            secondimageName = getIntent().getStringExtra("imageUrl2").substring(getIntent().getStringExtra("imageUrl2").lastIndexOf("/") + 1);
                            File myDir = new File(rootDirectory + "/DCIM/ReportingApp/FullImage/" + secondimageName);
                            if (!secondimageName.isEmpty()) {
                              // Stored before any request for the same reason as in
                              // setThumbnailOne.
                              editor.putString("secondimageName",secondimageName);
                              editor.commit();
                            if (!myDir.exists()) {
                                if (Utils.isNetworkAvailable(ViewReportDetails.this)) {
                                    showsecondFullImage(getIntent().getStringExtra("imageUrl2"));
                                } else {
                                    Toast.makeText(ViewReportDetails.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("secondImage",secondimageName);
                                intent.setClass(ViewReportDetails.this, PinchZoomActivity.class);
                                startActivity(intent);
                            }
                        }
                            else {
                                Toast.makeText(ViewReportDetails.this, "Full Image has not been uploaded for this thumbnail", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                         e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /******** To Set Second Downloaded Thumbnail Image In View *********/

    /******** To Store Downloaded Thumbnail In Local Directory *********/
    private void SaveImage(Bitmap finalBitmap, String name) {
        // The name comes from the remote URL, so the resolved file must stay inside appDirectory
        // or nothing is written.
        File file = new File(appDirectory, name);
        if (!isInsideDirectory(appDirectory, file))
            return;
        // An older copy is deleted first, so the write replaces it.
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 90 has no effect. Errors from opening,
            // compressing or closing the stream are only printed.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /******** To Store Downloaded Thumbnail In Local Directory *********/

    /******** To Store Full Image In Local Directory *********/
    private void SaveFullImage(Bitmap finalBitmap, String name) {
        // Same as SaveImage, but for full-size images in fullappDirectory.
        File file = new File(fullappDirectory, name);
        if (!isInsideDirectory(fullappDirectory, file))
            return;
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /******** To Store Full Image In Local Directory *********/

    private static boolean isInsideDirectory(File dir, File file) {
        // Compares canonical paths, which resolve '..' and symbolic links. With dir
        // /sdcard/DCIM/ReportingApp, the name '../x.png' resolves to /sdcard/DCIM/x.png, which
        // does not start with /sdcard/DCIM/ReportingApp/ and is rejected. The appended separator
        // stops a sibling such as ReportingAppOld from matching. If a path cannot be resolved,
        // false means nothing is written.
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both image-name keys so a later visit does not reuse names from this report. A
        // full-image download still running after this finds its key empty and does not open the
        // viewer.
        editor.remove("firstimageName").commit();
        editor.remove("secondimageName").commit();
    }
}
