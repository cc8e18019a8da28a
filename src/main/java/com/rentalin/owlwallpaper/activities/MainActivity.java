/*
 * Sets up a ViewPager whose page count and titles both come from the tabs string array. Each
 * page's fragment is built by position: 0 recent, 1 wallpapers, 2 categories, 3 favourites, and
 * every later index the apps page.
 */
package com.rentalin.owlwallpaper.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.fragments.FragmentApp;
import com.rentalin.owlwallpaper.fragments.FragmentCategory;
import com.rentalin.owlwallpaper.fragments.FragmentFavorite;
import com.rentalin.owlwallpaper.fragments.FragmentRecent;
import com.rentalin.owlwallpaper.fragments.FragmentWallpaper;

/**
 * Hosts the five screens in titled pages; the page in view adds its options menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // final so the anonymous adapter can capture it for both the count and the titles.
        final String[] titles = getResources().getStringArray(R.array.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem
        // only for a position whose fragment does not exist yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FragmentRecent();
                    case 1:
                        return new FragmentWallpaper();
                    case 2:
                        return new FragmentCategory();
                    case 3:
                        return new FragmentFavorite();
                    // Every index past 3 lands here, so a tabs array longer than five entries
                    // shows extra apps pages; the page count follows the array, not the number of
                    // fragment types.
                    default:
                        return new FragmentApp();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
