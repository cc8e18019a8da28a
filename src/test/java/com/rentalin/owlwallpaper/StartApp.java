package com.rentalin.owlwallpaper;

import android.support.v7.widget.RecyclerView;

import com.rentalin.owlwallpaper.activities.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app from its launcher in Robolectric against the backend
 * stand-in and prints what each of the five pages shows. Not part of the normal test run.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        // Each tab title in R.array.tabs gives one page to show, so the page count follows that
        // array.
        CharSequence[] titles = main.getResources().getStringArray(R.array.tabs);
        for (int i = 0; i < titles.length; i++) {
            RecyclerView list = showPage(main, i);
            // A list with no adapter yet is printed as "(no rows)" instead of being read.
            List<String> rows = list.getAdapter() == null ? new ArrayList<String>() : rows(list);
            System.out.println("== " + titles[i] + (rows.isEmpty() ? " (no rows)" : ""));
            for (String row : rows) {
                System.out.println("  " + row);
            }
        }
    }
}
