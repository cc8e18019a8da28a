/*
 * Inflates the about layout and fills its version line from the installed package's version name,
 * passed into a formatted string resource.
 */
package com.rentalin.owlwallpaper.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.rentalin.owlwallpaper.R;

public class ActivityAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txtversion)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package is not expected to fail; if it does, setText is
            // skipped and the view keeps the layout's text.
            e.printStackTrace();
        }
    }
}
