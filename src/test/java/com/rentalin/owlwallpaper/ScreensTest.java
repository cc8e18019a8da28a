/*
 * Checks the first load of each MainActivity page: its row count, its leading rows and where its
 * ad slots fall. assertCached then builds a second MainActivity with the backend out of reach and
 * expects the same rows, read from the local cache that the first load wrote. It also checks the
 * pager's five pages and their titles, the view bound into an ad slot, and the text the Favorites
 * page shows when it has nothing.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ScreensTest extends AppTest {

    /** A second visit, with the backend out of reach, lists the page again from its cache. */
    private static void assertCached(int position, List<String> rows) throws Exception {
        backendReachable(false);
        // Built directly, without the splash screen, so nothing is downloaded again before the
        // page is shown.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(rows, rows(showPage(again, position)));
    }

    @Test
    public void startOpensMainActivityWithFivePages() throws Exception {
        MainActivity main = startApp();
        // The splash screen sets availible_internet to 1 when it reaches the backend; resetApp had
        // set it to 0.
        assertEquals(1, Globalsvariables.getInstance().getAvailible_internet());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Quotes", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void recentListsThisAppsCategoryWithAnAdEvery15th() throws Exception {
        RecyclerView list = showPage(startApp(), 0);
        assertEquals("5", JsonConfig.CATEGORY_ID_RECENT);
        List<String> rows = rows(list);
        assertEquals(50, rows.size());
        // An ad at every 15th row puts one at index 14, so owl_14.png sits at 13 and owl_15.png
        // moves to 15.
        assertEquals(Arrays.asList("owl_01.png", "owl_14.png", "Ad", "owl_15.png"),
                Arrays.asList(rows.get(0), rows.get(13), rows.get(14), rows.get(15)));
        assertAdsEvery(15, rows);
        assertAdsSpanTheGrid(list);

        // The ad slot shows the ads stand-in's view.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(14));
        list.getAdapter().bindViewHolder(holder, 14);
        NativeExpressAdView ad = (NativeExpressAdView) holder.itemView.findViewById(R.id.nativeAd);
        assertEquals("Ad", ad.getText().toString());
        assertEquals(View.VISIBLE, ad.getVisibility());

        assertCached(0, rows);
    }

    @Test
    public void wallpapersListCategoriesByGroupWithAnAdEvery10th() throws Exception {
        List<String> rows = rows(showPage(startApp(), 1));
        // With ads at every 10th row, the 25 rows have ad slots at 9 and 19 and hold 23
        // categories.
        assertEquals(25, rows.size());
        assertEquals(Arrays.asList("Owls", "Fairy", "Heart", "Flowers", "Butterfly"), rows.subList(0, 5));
        assertAdsEvery(10, rows);
        assertCached(1, rows);
    }

    @Test
    public void quotesListTheQuotesLanguageByGroupWithAnAdEvery10th() throws Exception {
        // Opened after the Wallpapers page, built beside Recent, has loaded its own categories.
        MainActivity main = startApp();
        waitFor(() -> Globalsvariables.getInstance().getData_categories() == 1);
        List<String> rows = rows(showPage(main, 2));
        assertEquals(25, rows.size());
        assertEquals(Arrays.asList("07- Friendship", "51- Kindness", "03- Life", "26- Wisdom"), rows.subList(0, 4));
        assertAdsEvery(10, rows);
        // Rows from the other quote languages must not appear.
        for (String row : rows) {
            assertTrue(row, !row.contains("Amistad") && !row.contains("Amizade"));
        }
        assertCached(2, rows);
    }

    @Test
    public void appsListPremiumThenOurAppsWithAnAdEvery10th() throws Exception {
        List<String> rows = rows(showPage(startApp(), 4));
        // Twelve rows put one ad slot at index 9.
        assertEquals(12, rows.size());
        assertAdsEvery(10, rows);
        HashSet<String> premium = new HashSet<>();
        for (String row : rows.subList(0, 6)) {
            // Adding 3 skips "id=" and keeps the package name; a set is used so the six premium
            // rows may come in any order.
            premium.add(row.substring(row.indexOf("id=") + 3));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.rentalin.friendshipquotes", "com.rentalin.lovequotes",
                "com.rentalin.goodmorningquotes", "com.rentalin.motivationalquotes", "com.rentalin.hopequotes",
                "com.rentalin.thankyouquotes")), premium);
        assertCached(4, rows);
    }

    @Test
    public void favoritesShowTheEmptyStateWithoutFavorites() throws Exception {
        MainActivity main = startApp();
        RecyclerView list = showPage(main, 3);
        assertEquals(0, list.getAdapter().getItemCount());
        View view = page(main, 3).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.textView1).getVisibility());
        assertEquals("No favorites yet", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
    }
}
