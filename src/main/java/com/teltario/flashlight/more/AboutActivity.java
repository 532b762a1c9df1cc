/*
 * Fills the about page's version line with the package's versionName, formatted through the
 * about_version string. MenuTest expects "Version 1.0". The view comes from
 * MyViewManager.setPrefView, and the home action only finishes the page.
 */
package com.teltario.flashlight.more;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.teltario.flashlight.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyViewManager.setPrefView(this, R.layout.activity_about));
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version))
                    .setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the line keeps whatever text the layout holds; the
            // error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
