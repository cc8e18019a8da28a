/*
 * Checks that each list loads its next page when scrolled to its end. scrollToEnd records the row
 * count that the adapter announces through an AdapterDataObserver, then scrolls until the list
 * goes no further. It then requires the last row to be laid out and the announced count to equal
 * the adapter's count. Recent, Wallpapers, Quotes, Apps, Favorites and a category grid are each
 * checked for their size after paging.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategory;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.utilities.DatabaseHandler;
import com.rentalin.owlwallpaper.utilities.Pojo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class PagingTest extends AppTest {

    /** Scrolls the list to its end, and on as far as it goes; returns its rows then. */
    private static List<String> scrollToEnd(RecyclerView list) throws Exception {
        // The rows that the adapter has told the list of.
        final int[] told = {list.getAdapter().getItemCount()};
        // If the adapter grew without notifying the list, told would lag behind getItemCount and
        // the assertion below would fail.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change resets the count to the adapter's real size; inserts below add to
                // it.
                told[0] = list.getAdapter().getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }
        });
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idles the looper for two seconds of simulated time, so that delayed work the scroll
        // posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At most 50 scrolls of 1000 pixels, stopping once the list can't move down.
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        int last = list.getAdapter().getItemCount() - 1;
        // The holder is null unless the last row was actually laid out on screen.
        assertNotNull("row " + last + " shows", list.findViewHolderForAdapterPosition(last));
        assertEquals("rows told to the list", last + 1, told[0]);
        return rows(list);
    }

    @Test
    public void everyPageAddsItsNextPageAtTheEnd() throws Exception {
        MainActivity main = startApp();
        List<String> recent = scrollToEnd(showPage(main, 0));
        // The first page's 50 rows end with owl_47.png, so paging adds one row, owl_48.png, at
        // index 50.
        assertEquals(51, recent.size());
        assertEquals("owl_48.png", recent.get(50));
        // Wallpapers and Quotes each grow from their first 25 rows to 26.
        assertEquals(26, scrollToEnd(showPage(main, 1)).size());
        assertEquals(26, scrollToEnd(showPage(main, 2)).size());
        assertEquals(15, scrollToEnd(showPage(main, 4)).size());
    }

    @Test
    public void favoritesAndACategoryGridAddTheirNextPage() throws Exception {
        DatabaseHandler favorites = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The eleven favorites are written to the database before start, so the page reads them on
        // its first load.
        for (int i = 1; i <= 11; i++) {
            favorites.AddtoFavorite(new Pojo("Owls", "owl_" + i + ".png"));
        }
        MainActivity main = startApp();
        RecyclerView list = showPage(main, 3);
        // The first page shows 10 of the 11, and scrolling adds owl_11.png at index 10.
        assertEquals(10, rows(list).size());
        assertEquals("owl_11.png", scrollToEnd(list).get(10));

        JsonConfig.CATEGORY_ID = "5";
        // Sets the fields that a category tap would set, then builds the screen directly.
        JsonConfig.CATEGORY_URL_IMAGE_QUOTE = "0";
        ActivityWallpaperByCategory screen = Robolectric.buildActivity(ActivityWallpaperByCategory.class).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(50, rows(grid).size());
        assertEquals("owl_48.png", scrollToEnd(grid).get(50));
    }
}
