package com.rentalin.owlwallpaper;

import android.support.v7.widget.RecyclerView;

import com.rentalin.owlwallpaper.activities.MainActivity;

import org.junit.Test;

/**
 * The README's start command: runs the app from its launcher in Robolectric against the backend
 * stand-in and prints what each of the five pages shows. Not part of the normal test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        CharSequence[] titles = main.getResources().getStringArray(R.array.tabs);
        for (int i = 0; i < titles.length; i++) {
            RecyclerView list = showPage(main, i);
            System.out.println("== " + titles[i] + (list.getAdapter() == null ? " (no rows)" : ""));
            if (list.getAdapter() != null) {
                for (String row : rows(list)) {
                    System.out.println("  " + row);
                }
            }
        }
    }
}
