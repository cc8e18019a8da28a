/*
 * Opens wallpapers in ActivitySlideImage, mostly from the Recent page, and checks what the slide
 * screen receives and does. Tests cover the start position and the IMAGE_ARRAY and IMAGE_CATNAME
 * extras it gets from a live or a cached list, and the favorite action, which toggles its title. A
 * favorite must fill the Favorites page until it is removed, and the set-wallpaper action must
 * reach WallpaperManager. favoriteAction builds the options menu into a fresh RoboMenu each time,
 * so the title it reads reflects the current favorite state.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rentalin.owlwallpaper.activities.ActivitySlideImage;
import com.rentalin.owlwallpaper.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class SlideScreenTest extends AppTest {

    private static ActivitySlideImage openRecentWallpaper(int position) throws Exception {
        MainActivity main = startApp();
        return (ActivitySlideImage) tap(main, showPage(main, 0), position, R.id.image);
    }

    private static String favoriteAction(ActivitySlideImage slide) {
        RoboMenu menu = new RoboMenu(slide);
        slide.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_favorite).getTitle().toString();
    }

    @Test
    public void aTappedWallpaperOpensAtItsPlace() throws Exception {
        ActivitySlideImage slide = openRecentWallpaper(16);
        // Position 16 counts ad slots as well, and the pager opens at that same index.
        assertEquals(16, ((ViewPager) slide.findViewById(R.id.viewPager)).getCurrentItem());
        String[] images = slide.getIntent().getStringArrayExtra("IMAGE_ARRAY");
        assertEquals("owl_16.png", images[16]);
        // The ad slot at 14 holds an entry too, so the array's indices line up with the list's
        // positions.
        assertEquals("0", images[14]);

        // From the cached page of a second visit, the same pictures and ad slots.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivitySlideImage cached = (ActivitySlideImage) tap(again, showPage(again, 0), 16, R.id.image);
        assertArrayEquals(images, cached.getIntent().getStringArrayExtra("IMAGE_ARRAY"));
        assertArrayEquals(slide.getIntent().getStringArrayExtra("IMAGE_CATNAME"), cached.getIntent().getStringArrayExtra("IMAGE_CATNAME"));
    }

    @Test
    public void aFavoriteShowsOnTheFavoritesPageUntilRemoved() throws Exception {
        ActivitySlideImage slide = openRecentWallpaper(16);
        assertEquals("Add to favorites", favoriteAction(slide));
        shadowOf(slide).clickMenuItem(R.id.action_favorite);
        assertEquals("Remove from favorites", favoriteAction(slide));

        // A fresh MainActivity reads the favorites database again, so the page shows the favorite
        // just added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Collections.singletonList("owl_16.png"), rows(showPage(main, 3)));
        ActivitySlideImage again = (ActivitySlideImage) tap(main, showPage(main, 3), 0, R.id.image);
        // Opened from Favorites, the array holds just the one favorite picture.
        assertArrayEquals(new String[]{"owl_16.png"}, again.getIntent().getStringArrayExtra("IMAGE_ARRAY"));

        // Clicking the action again removes the favorite, so the next MainActivity shows the
        // empty-state text.
        shadowOf(again).clickMenuItem(R.id.action_favorite);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showPage(main, 3);
        assertEquals(View.VISIBLE, page(main, 3).getView().findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void setAsWallpaperHandsThePictureToWallpaperManager() throws Exception {
        ActivitySlideImage slide = openRecentWallpaper(0);
        shadowOf(slide).clickMenuItem(R.id.action_set_wallpaper);
        // Waits for the toast instead of checking at once, since it appears only after the
        // wallpaper has been set.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // Robolectric's WallpaperManager keeps the bitmap it was given for the system flag, so a
        // non-null bitmap shows the picture was handed over.
        assertNotNull(shadowOf(WallpaperManager.getInstance(slide)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
