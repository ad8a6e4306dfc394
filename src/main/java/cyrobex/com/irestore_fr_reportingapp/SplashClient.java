/*
 * Splash screen that shows the tenant logo for three seconds and then opens HomeActivity, setting
 * Utils.reportSubmitted on the way. A user flagged isNewUser gets the logo loaded from the saved
 * URL through ImageLoader. Anyone else gets a bitmap decoded from a file under
 * DCIM/DamageAssistant/TenantLogo, named by the "imageName" preference. It extends
 * PermissionsActivity, so the permission request runs first and the timer starts whether or not
 * the user has answered it.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class SplashClient extends PermissionsActivity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Built from this activity in onCreate.
     */
    FileCache fileCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_client);
        fileCache = new FileCache(this);
        SharedPreferences sharedPref=getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        TextView dummyTextView=(TextView)findViewById(R.id.dummyTextView);
        ImageView clientLogo=(ImageView)findViewById(R.id.client_logo);
        // Missing key defaults to false, so a fresh install takes the local-file branch.
        if(sharedPref.getBoolean("isNewUser",false))
        {
            ImageLoader imgLoader = new ImageLoader(this);
            String imageUrl=sharedPref.getString("imageURL","");
            // The dummy TextView is handed to ImageLoader along with the target logo view.
            imgLoader.DisplayImage(imageUrl,"",clientLogo,dummyTextView);
        }
        else
        {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "/DCIM/DamageAssistant/TenantLogo");
            // When the folder is absent, the logo keeps the layout's default image. decodeFile
            // returns null for a missing or unreadable file, which leaves the view empty.
            if (mediaStorageDir.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(mediaStorageDir.getAbsolutePath() + "/"
                        + sharedPref.getString("imageName",""));
                clientLogo.setImageBitmap(bmp);
            }
        }
        Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");



        // A Handler created here posts to the main thread, so run() executes on the UI thread
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Utils.reportSubmitted=true;
                // Start your app main activity
                Intent i = new Intent(SplashClient.this, HomeActivity.class);
                // Finishing right after the start keeps the splash out of the back stack, so Back
                // from HomeActivity does not return here.
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
