/*
 * Runs one ping on a background task and stores its outcome as the internet flag, 1 or 0, in
 * Globalsvariables. MainActivity is started only after the flag is stored, so the main screens
 * read a value that is already set.
 */
package com.rentalin.owlwallpaper.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;

/**
 * The launcher: checks the connection, stores the answer for the screens and opens MainActivity.
 */
public class CreateActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new TestInternet().execute();
    }

    private class TestInternet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ans;
            try {
                // Exit status 0 means a reply came back; any failure to start or wait for the
                // process counts as offline.
                Process ping = Runtime.getRuntime().exec("ping -c 1 www.google.com");
                ans = ping.waitFor() == 0;
                ping.destroy();
            } catch (Exception e) {
                e.printStackTrace();
                ans = false;
            }
            return ans;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Globalsvariables.getInstance().setAvailible_internet(aBoolean ? 1 : 0);
            startActivity(new Intent(CreateActivitySplash.this, MainActivity.class));
            // finish() takes the splash screen off the back stack.
            finish();
        }
    }
}
