package cyrobex.com.irestore_fr_reportingapp;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Shows the report list, and the map on demand, in one container under a List and a Map button.
 * It first writes the tenant's settings into the preference file where they are not there yet.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        PreferenceManager.setDefaultValues(this, getString(R.string.preference_file_key), Context.MODE_PRIVATE, R.xml.tenant_settings, false);
        findViewById(R.id.listBtn).setOnClickListener(this);
        findViewById(R.id.mapBtn).setOnClickListener(this);
        if (savedInstanceState == null) {
            show(new ListViewFragment());
        }
    }

    @Override
    public void onClick(View v) {
        show(v.getId() == R.id.mapBtn ? new MapViewFragment() : new ListViewFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
