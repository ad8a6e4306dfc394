/*
 * Opens the report named by a push notification's "pushReportId" extra: it fetches the report over
 * HTTP, copies the first report in the JSON reply into Intent extras, and hands off to
 * ViewReportDetails. onCreate reads the id. showPage checks connectivity, starts the shared
 * progress bar and launches HttpGetRequest. doInBackground fetches the body with header values
 * taken from shared preferences, and onPostExecute parses it back on the UI thread. sharedPref
 * must be assigned in onCreate before the task starts, because the background thread reads it. The
 * activity finishes itself after starting the detail screen or after showing a server-side error
 * or an unreadable reply, so it has no lasting screen of its own.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {
    /**
     * Preferences file that holds the account key, token and phone number sent as request headers;
     * read off the UI thread inside doInBackground.
     */
    SharedPreferences sharedPref;
    /**
     * Stays null when the launching Intent carries no extras.
     */
    String reportId;
    /**
     * Filled only in onPostExecute from the first report; each one is set to "" when its key is
     * absent, so the extras passed on are never null.
     */
    private String submittedDate,
            reportLink,damageSubType,submitterState,submitterCity;
    /**
     * Index 0 and index 1 of the report's imageDetails array; "" when the array is shorter or the
     * entry lacks the key.
     */
    public String imageUrl1,imageUrl2,thumbnailUrl1,thumbnailUrl2;
    public JSONArray tagsArray;
    /**
     * Collects every tag of the first report as a string; it is passed on whole as the "tagsName"
     * extra.
     */
    public ArrayList<String> tagsList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // getExtras() returns null when the Intent has no extras at all, hence the guard.
        Bundle values=getIntent().getExtras();
        if (values!=null)
        {
            reportId=values.getString("pushReportId");
        }
        // Runs whether or not an id was found.
        showPage();
    }


    private void showPage() {
        Log.i("vidisha","pushReportId--"+reportId);
        Log.i("vidisha","method called");
        // When offline, only a toast is shown and the activity stays open with no request made.
        if (Utils.isNetworkAvailable(NotificationActivity.this)) {
            // The progress bar started here is stopped at the end of onPostExecute, or in its
            // catch when the reply cannot be read.
            Utils.createAndStartProgressBar(NotificationActivity.this);
            //Creating an object of our extended AsyncTask
            HttpGetRequest getRequest = new HttpGetRequest();
            Log.i("vidisha","getNotificationReportFrom ID"+Utils.getNotificationReportFromID+reportId);
            //Executing the async task
            getRequest.execute(Utils.getNotificationReportFromID+reportId);
        }
        else {
            Toast.makeText(NotificationActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-use GET task: doInBackground returns the response body as one string or null, and
     * onPostExecute turns that string into navigation.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        /**
         * Both limits are in milliseconds, so a stalled connect or read gives up after 15 seconds
         * and surfaces as an IOException.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL is used; any others are ignored.
            String stringUrl = params[0];
            String result;
            String inputLine;
            try {
                URL myUrl = new URL(stringUrl);
                HttpURLConnection connection =(HttpURLConnection) myUrl.openConnection();
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                Log.i("vidisha","11111");
                Log.i("vidisha","22222");
                // Missing preference keys fall back to "" and are still sent as empty header
                // values.
                connection.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
                connection.setRequestProperty("x-access-token",sharedPref.getString("token",""));
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestProperty("x-application","DRV");
                connection.setRequestProperty("x-user",sharedPref.getString("phoneNumber",""));
                connection.connect();
                // HttpURLConnection throws IOException from getInputStream for HTTP error
                // statuses, so a 4xx or 5xx reply ends in the catch below and yields null.
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                while((inputLine = reader.readLine()) != null){
                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines; this is harmless for JSON.
                    stringBuilder.append(inputLine);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();

                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
                return result;
            }catch(IOException e){
                // Any IOException, including a malformed URL, becomes a null result, which
                // onPostExecute reports with the generic error toast.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread. It branches on a null body, on the server's "Error" flag and on
         * an empty "Reports" array, and only the success branch navigates on.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.i("iRestore","Notification==="+result);
            try {
                if (result != null) {
                    JSONObject response=new JSONObject(result);
                    // A missing "Error" key throws JSONException, which the catch at the end of
                    // this method reports with the error toast before finishing.
                    boolean error=response.getBoolean("Error");
                    if (!error)
                    {
                        JSONArray jsonArray = response.getJSONArray("Reports");
                        // Only the first report is read. An empty array shows "No Report" and
                        // closes the activity.
                        if (jsonArray.length()>0) {
                            if (jsonArray.getJSONObject(0).has("damageSubType"))
                                damageSubType = jsonArray.getJSONObject(0).getString("damageSubType");
                            else
                                damageSubType = "";
                            // "address" itself is required: getJSONObject throws when it is
                            // missing, whereas only stateShortName is optional.
                            if (jsonArray.getJSONObject(0).getJSONObject("address").has("stateShortName"))
                                submitterState = jsonArray.getJSONObject(0).getJSONObject("address").getString("stateShortName");
                            else
                                submitterState = "";
                            if (jsonArray.getJSONObject(0).has("displayTimestamp"))
                                submittedDate = jsonArray.getJSONObject(0).getString("displayTimestamp");
                            else
                                submittedDate = "";
                            // At most two images are taken. With one entry, for example,
                            // imageUrl1/thumbnailUrl1 come from index 0 and the second pair
                            // becomes "".
                            if (jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").length() != 0) {
                                if (jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).has("imageUrl"))
                                    imageUrl1 = jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).getString("imageUrl");
                                else
                                    imageUrl1 = "";
                                if (jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).has("thumbnailUrl"))
                                    thumbnailUrl1 = jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).getString("thumbnailUrl");
                                else
                                    thumbnailUrl1 = "";
                                if (jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").length() > 1) {
                                    if (jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).has("imageUrl"))
                                        imageUrl2 = jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).getString("imageUrl");
                                    else
                                        imageUrl2 = "";
                                    if (jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).has("thumbnailUrl"))
                                        thumbnailUrl2 = jsonArray.getJSONObject(0).getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).getString("thumbnailUrl");
                                    else
                                        thumbnailUrl2 = "";
                                } else {
                                    imageUrl2 = "";
                                    thumbnailUrl2 = "";
                                }
                            } else {
                                imageUrl1 = "";
                                imageUrl2 = "";
                                thumbnailUrl1 = "";
                                thumbnailUrl2 = "";
                            }

                            if (jsonArray.getJSONObject(0).has("reportLink"))
                                reportLink = jsonArray.getJSONObject(0).getString("reportLink");
                            else
                                reportLink = "";
                            // "city" must exist; when it is an empty string, subLocality is used
                            // instead.
                            if (!jsonArray.getJSONObject(0).getJSONObject("address").getString("city").isEmpty())
                                submitterCity = jsonArray.getJSONObject(0).getJSONObject("address").getString("city");
                            else
                                submitterCity = jsonArray.getJSONObject(0).getJSONObject("address").getString("subLocality");
                            Log.i("vidisha", "name===" + jsonArray.getJSONObject(0).getJSONObject("submittedBy").getString("name"));
                            Intent intent = new Intent();
                            intent.putExtra("name", jsonArray.getJSONObject(0).getJSONObject("submittedBy").getString("name"));
                            intent.putExtra("email", jsonArray.getJSONObject(0).getJSONObject("submittedBy").getString("email"));
                            intent.putExtra("phone", jsonArray.getJSONObject(0).getJSONObject("submittedBy").getString("phone"));
                            intent.putExtra("date", submittedDate);
                            // Joins both fields with a slash, so "Pole" and "Broken" become
                            // "Pole/Broken"; a report without a subtype gives "Pole/".
                            intent.putExtra("damageType", jsonArray.getJSONObject(0).getString("damageType") + "/" + damageSubType);
                            intent.putExtra("deviceAddress", jsonArray.getJSONObject(0).getJSONObject("address").getString("resolvedAddress"));
                            intent.putExtra("userAddress", jsonArray.getJSONObject(0).getJSONObject("address").getString("userAddress"));
                            // roadBlocked and isSafe must be real booleans (or "true"/"false"
                            // strings), or getBoolean throws.
                            intent.putExtra("roadBlocked", jsonArray.getJSONObject(0).getJSONObject("damageDetails").getBoolean("roadBlocked"));
                            intent.putExtra("isSafe", jsonArray.getJSONObject(0).getJSONObject("damageDetails").getBoolean("isSafe"));
                            intent.putExtra("poleNumber", jsonArray.getJSONObject(0).getJSONObject("assetDetails").getString("assetId"));
                            intent.putExtra("comments", jsonArray.getJSONObject(0).getJSONObject("damageDetails").getString("comments"));
                            intent.putExtra("thumbnailUrl1", thumbnailUrl1);
                            intent.putExtra("thumbnailUrl2", thumbnailUrl2);
                            intent.putExtra("imageUrl1", imageUrl1);
                            intent.putExtra("imageUrl2", imageUrl2);
                            intent.putExtra("reportLink", reportLink);
                            // The detail screen receives index 0, matching the single report sent.
                            intent.putExtra("position", 0);
                            // The coordinates array is read as [longitude, latitude]. For [-84.39,
                            // 33.75], lat is 33.75 (index 1) and lng is -84.39 (index 0).
                            intent.putExtra("lat", jsonArray.getJSONObject(0).getJSONObject("loc").getJSONArray("coordinates").getDouble(1));
                            intent.putExtra("lng", jsonArray.getJSONObject(0).getJSONObject("loc").getJSONArray("coordinates").getDouble(0));
                            intent.putExtra("stateShortName", submitterState);
                            intent.putExtra("city", submitterCity);
                            // The same lat/lng pair is also formatted by Utils into a degree
                            // string for display.
                            intent.putExtra("geoLocation", Utils.getFormattedLocationInDegree(jsonArray.getJSONObject(0).getJSONObject("loc").getJSONArray("coordinates").getDouble(1), jsonArray.getJSONObject(0).getJSONObject("loc").getJSONArray("coordinates").getDouble(0)));
                            // Tags are optional. Each element is stringified with toString(), so
                            // non-string tags are passed on as their JSON text.
                            if (jsonArray.getJSONObject(0).has("tags")) {
                                tagsArray = jsonArray.getJSONObject(0).getJSONArray("tags");
                                for (int i = 0; i < tagsArray.length(); i++) {
                                    tagsList.add(tagsArray.get(i).toString());
                                }
                            }
                            // Clears a static flag on ListViewFragment before the detail screen
                            // opens.
                            ListViewFragment.reportsLoaded = false;

                            intent.putStringArrayListExtra("tagsName", tagsList);
                            intent.setClass(NotificationActivity.this, ViewReportDetails.class);
                            startActivity(intent);
                            // Finishing after startActivity keeps this activity out of the back
                            // stack, so Back from the details does not return to it.
                            finish();
                        }
                        else

                        {
                            Toast.makeText(NotificationActivity.this, "No Report", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }
                    else
                    {
                        // The server's "Message" is shown as-is; get() throws JSONException when
                        // the key is missing.
                        String message=response.get("Message").toString();
                        Toast.makeText(NotificationActivity.this,message,Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                else {
                    // Null body: the generic error toast is shown and, unlike the other branches,
                    // the activity is not finished.
                    Toast.makeText(NotificationActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                // Reached after every non-throwing branch, so the bar started in showPage is
                // dismissed whether the reply succeeded or failed.
                if (Utils.progress.isShowing()) {
                    Utils.stopProgressBar();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Utils.stopProgressBar();
                Toast.makeText(NotificationActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
