/*
 * Checks that a category opens its grid screen: a category row on the Wallpapers or Quotes page,
 * or an app row's free-examples button. Each test expects JsonConfig.CATEGORY_ID to be set to that
 * category's id. It also expects a grid with an ad slot at every 15th row that spans both columns.
 * The grid helper also taps the header image and compares the link it starts. An app that has no
 * quote category must open nothing.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategory;
import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategoryQu;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;

import org.junit.Test;

import java.util.List;

public class CategoryScreensTest extends AppTest {

    /** Waits for the category screen's grid and checks its rows and its header's link. */
    private static List<String> grid(Activity screen, String headerLink) throws Exception {
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // The adapter is attached only after the category's download finishes, so the rows can't
        // be read earlier.
        waitFor(() -> grid.getAdapter() != null);
        List<String> rows = rows(grid);
        assertAdsEvery(15, rows);
        assertAdsSpanTheGrid(grid);
        screen.findViewById(R.id.image_header).performClick();
        // getNextStartedActivity removes the intent it returns, so a later check sees only
        // activities started after this one.
        assertEquals(headerLink, shadowOf(screen).getNextStartedActivity().getDataString());
        return rows;
    }

    @Test
    public void aWallpaperCategoryOpensItsWallpapers() throws Exception {
        MainActivity main = startApp();
        Activity screen = tap(main, showPage(main, 1), 0, R.id.lyt_parent);
        assertSame(ActivityWallpaperByCategory.class, screen.getClass());
        assertEquals("5", JsonConfig.CATEGORY_ID);
        assertEquals("Owls", screen.getTitle().toString());
        List<String> rows = grid(screen, "market://details?id=com.rentalin.owlwallpaper");
        // With ad slots at rows 14, 29 and 44, the 50 rows hold 47 pictures, so the last row, 49,
        // is owl_47.png.
        assertEquals(50, rows.size());
        assertEquals("owl_01.png", rows.get(0));
        assertEquals("owl_47.png", rows.get(49));
    }

    @Test
    public void aQuoteCategoryOpensItsPictures() throws Exception {
        MainActivity main = startApp();
        Activity screen = tap(main, showPage(main, 2), 0, R.id.lyt_parent);
        assertSame(ActivityWallpaperByCategoryQu.class, screen.getClass());
        assertEquals("4", JsonConfig.CATEGORY_ID);
        assertEquals("Friendship", screen.getTitle().toString());
        List<String> rows = grid(screen, "market://details?id=com.rentalin.frasesdeamistad");
        // Fifteen rows put the single ad slot at row 14, leaving 14 pictures, the last at row 13.
        assertEquals(15, rows.size());
        assertEquals("quote_14.png", rows.get(13));
    }

    @Test
    public void freeExamplesOpenTheAppsQuoteCategory() throws Exception {
        MainActivity main = startApp();
        RecyclerView apps = showPage(main, 4);
        List<String> rows = rows(apps);
        int position = rows.indexOf("07 https://play.google.com/store/apps/details?id=com.rentalin.friendshipquotes");
        // An app without a quote category opens nothing, before and after one that has one.
        int none = rows.indexOf("42 https://play.google.com/store/apps/details?id=com.rentalin.thankyouquotes");
        click(apps, none, R.id.bt_freeexamples);
        // Lets any AsyncTask that the click started finish and post its result, so a null next
        // activity means nothing opened, not that nothing has opened yet.
        waitForTasks();
        assertNull(shadowOf(main).getNextStartedActivity());

        Activity screen = tap(main, apps, position, R.id.bt_freeexamples);
        assertSame(ActivityWallpaperByCategoryQu.class, screen.getClass());
        assertEquals("4", JsonConfig.CATEGORY_ID);
        grid(screen, "https://play.google.com/store/apps/details?id=com.rentalin.friendshipquotes");

        click(apps, none, R.id.bt_freeexamples);
        waitForTasks();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
