/*
 * Turns report JSON into flat public fields that the list adapter reads for display and filtering,
 * with one DamageReports per array element. The constructor reads nested objects (submittedBy,
 * address, damageDetails, assetDetails, loc) and fills some absent optional keys with "" or " ".
 * fromJson runs the constructor over every element of an array. A missing required key or a wrong
 * type raises JSONException, which the constructor catches and prints. The object then keeps the
 * fields set before the failure, and the rest stay at their defaults.
 */
package cyrobex.com.irestore_fr_reportingapp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DamageReports {

    public String damageType;
    public String damageSubType;
    public String submitterName;
    public String submitterEmail;
    public String submitterPhone;
    public String submitterCity;
    public String submitterState;
    public String submittedDate;
    public String userAddress;
    public Boolean roadBlocked;
    public Boolean isSafe;
    public String poleNumber;
    public String comments;
    public String imageUrl1;
    public String thumbnailUrl1;
    public String imageUrl2;
    public String thumbnailUrl2;
    public String reportLink;
    public double latitude;
    public double longitude;
    /**
     * Preset to a single space, so a report whose parsing fails before the address block still
     * gives the adapter a non-null value to trim and test.
     */
    public String submitterPlatform=" ";
    public String resolvedAddress=" ";
    public JSONArray tagsArray;
    /**
     * Filled only from the optional tags key, and stays empty when that key is absent or parsing
     * fails earlier.
     */
    public ArrayList<String> tagsList=new ArrayList<>();;

    /**
     * Required keys are damageType, submittedBy name/email/phone, address
     * city/userAddress/resolvedAddress, damageDetails roadBlocked/isSafe/comments/imageDetails,
     * assetDetails assetId and loc coordinates with two numbers. The other keys are optional.
     */
    public DamageReports(JSONObject jsonObj) {

        try {
            this.damageType = jsonObj.getString("damageType");
            if(jsonObj.has("damageSubType")) {
                this.damageSubType = jsonObj.getString("damageSubType");
            }
            else
                damageSubType="";
            this.submitterName = jsonObj.getJSONObject("submittedBy").getString("name");
            this.submitterEmail = jsonObj.getJSONObject("submittedBy").getString("email");
            this.submitterPhone = jsonObj.getJSONObject("submittedBy").getString("phone");
            // An empty city string falls back to subLocality, which must then exist. A missing
            // city key throws instead.
            if(!jsonObj.getJSONObject("address").getString("city").isEmpty())
                this.submitterCity = jsonObj.getJSONObject("address").getString("city");
            else
                this.submitterCity = jsonObj.getJSONObject("address").getString("subLocality");

            if(jsonObj.getJSONObject("address").has("platform")){
                this.submitterPlatform=jsonObj.getJSONObject("address").getString("platform");
            }
            else
                this.submitterPlatform=" ";
            if(jsonObj.getJSONObject("address").has("stateShortName")){
                this.submitterState=jsonObj.getJSONObject("address").getString("stateShortName");
            }
            else
                this.submitterState=" ";


            if(jsonObj.has("displayTimestamp")) {
                this.submittedDate = jsonObj.getString("displayTimestamp");
              }
            else

                this.submittedDate = " ";

                // Runs whether or not displayTimestamp exists, because the else above covers only
                // the submittedDate assignment.
                this.userAddress = jsonObj.getJSONObject("address").getString("userAddress");
                this.resolvedAddress = jsonObj.getJSONObject("address").getString("resolvedAddress");

            this.roadBlocked = jsonObj.getJSONObject("damageDetails").getBoolean("roadBlocked");
            this.isSafe = jsonObj.getJSONObject("damageDetails").getBoolean("isSafe");
            this.poleNumber = jsonObj.getJSONObject("assetDetails").getString("assetId");
            this.comments = jsonObj.getJSONObject("damageDetails").getString("comments");
            // Only the first two entries of imageDetails are read, and any beyond index 1 are
            // ignored. A missing imageUrl or thumbnailUrl key becomes an empty string. For
            // example, a single entry leaves imageUrl2 and thumbnailUrl2 empty.
            if (jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").length() != 0) {

                if (jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).has("imageUrl")) {
                    this.imageUrl1 = jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).getString("imageUrl");
                }
                else
                    this.imageUrl1="";

                if (jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).has("thumbnailUrl")) {
                    this.thumbnailUrl1 = jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(0).getString("thumbnailUrl");
                }
                else
                    this.thumbnailUrl1="";

                if (jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").length() > 1) {
                    if (jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).has("imageUrl")) {
                        this.imageUrl2 = jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).getString("imageUrl");
                    }
                    else
                        this.imageUrl2="";

                    if (jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).has("thumbnailUrl")) {
                        this.thumbnailUrl2 = jsonObj.getJSONObject("damageDetails").getJSONArray("imageDetails").getJSONObject(1).getString("thumbnailUrl");
                    }
                    else
                        this.thumbnailUrl2="";
                }
                else {
                    this.imageUrl2 = "";
                    this.thumbnailUrl2 = "";
                }
            }
            else {
                this.imageUrl1 = "";
                this.imageUrl2 = "";
                this.thumbnailUrl1 = "";
                this.thumbnailUrl2 = "";
            }
            if(jsonObj.has("reportLink")) {
                this.reportLink = jsonObj.getString("reportLink");
            }
            else
            {
                this.reportLink="";
            }

            // Coordinates are stored longitude first: for [-84.39, 33.75], latitude becomes 33.75
            // and longitude becomes -84.39.
            this.latitude=jsonObj.getJSONObject("loc").getJSONArray("coordinates").getDouble(1);
            this.longitude=jsonObj.getJSONObject("loc").getJSONArray("coordinates").getDouble(0);

            if(jsonObj.has("tags")){
                tagsArray=jsonObj.getJSONArray("tags");
                // Each element is converted with toString, so a numeric tag such as 5 is stored as
                // "5".
                for(int i=0;i<tagsArray.length();i++)
                    tagsList.add(tagsArray.get(i).toString());
            }

        } catch (JSONException e) {
            // Because of this catch the constructor never fails, and a half-filled report still
            // reaches the caller.
            e.printStackTrace();
        }
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<DamageReports> fromJson(JSONArray jsonObjects) {
        ArrayList<DamageReports> damageReports = new ArrayList<DamageReports>();
        // The returned list is never null. An element that is not a JSON object fails at
        // getJSONObject and is skipped, so the list can be shorter than the input. A malformed
        // object is still added, partly filled.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                damageReports.add(new DamageReports(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return damageReports;
    }

}
