/*
 * Base activity that, on API 23 and above, asks at creation for whichever of six runtime
 * permissions are not yet granted: phone call, read/write storage, fine/coarse location and phone
 * state. PinchZoomActivity and SplashClient extend it, so the request fires before their own
 * onCreate code runs. The request is asynchronous, and the answers come back to
 * onRequestPermissionsResult, which only logs grants; nothing waits on them. getPermissionStatus
 * is a separate static helper that classifies one permission into the three int constants.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends Activity {


    /**
     * Result codes of getPermissionStatus. BLOCKED_OR_NEVER_ASKED covers both a permission never
     * requested and one the user has barred from further prompts.
     */
    public static final int DENIED = 1;
    public static final int GRANTED = 0;
    public static final int BLOCKED_OR_NEVER_ASKED = 2;
    /**
     * This activity itself, used as the target of requestPermissions.
     */
    private Activity activity;

    /**
     * Application context, used only for the self-permission checks.
     */
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView again after super.onCreate, so their layout replaces this
        // one.
        setContentView(R.layout.activity_permissions);
        context=getApplicationContext();
        activity=this;
        // Below API 23, permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= 23){
            checkAndRequestPermissions();
        }
    }

    /**
     * When the permission is not granted and no rationale should be shown, it returns
     * BLOCKED_OR_NEVER_ASKED. When it is not granted but a rationale is due (the user denied it
     * once), it returns DENIED. When it is granted, it returns GRANTED.
     */
    public static int getPermissionStatus(Activity androidContext, String androidPermissionName) {
        if(ContextCompat.checkSelfPermission(androidContext, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(androidContext, androidPermissionName)) {
                return BLOCKED_OR_NEVER_ASKED;
            }
            return DENIED;
        }
        return GRANTED;
    }

    /**
     * Returns true when all six are granted. Otherwise it sends one combined request and returns
     * false at once, before the user answers.
     */
    private boolean checkAndRequestPermissions() {
        int writeStorage_permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage_permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int call_permission=  ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        int locationpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationpermission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int readPhoneState = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        // Only the missing permissions are listed, so a second launch after partial consent asks
        // only for the rest.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (call_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (writeStorage_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (locationpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationpermission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The Activity reference is needed here because the system dialog is tied to an
            // activity, not to the application context.
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 123;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // An empty result array means the request was interrupted before the user chose, so
            // nothing is logged.
            if (grantResults.length > 0) {
                // permissions and grantResults are parallel arrays, so index i pairs a name with
                // its outcome. Denials fall through without any action.
                for(int i = 0; i < permissions.length; i++){
                    if(permissions[i].equals(Manifest.permission.CALL_PHONE)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.e("msg","calling granted");
                        }
                    }else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.e("msg","storage granted");
                        }
                    }else if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.e("msg","storage granted");
                        }
                    }else if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.e("msg","location granted");
                        }
                    }else if(permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.e("msg","location granted");
                        }
                    }
                    else if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                            Log.e("msg","read phone granted");
                        }
                    }
                }
            }
        }
    }
}
