package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rentalin.owlwallpaper.activities.CreateActivitySplash;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.models.ItemApp;
import com.rentalin.owlwallpaper.models.ItemCategory;
import com.rentalin.owlwallpaper.models.ItemRecent;
import com.rentalin.owlwallpaper.models.ItemWallpaperByCategory;
import com.rentalin.owlwallpaper.utilities.Pojo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against the backend stand-in (stubs/backend), reached through the
 * JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one backend serves every test class. Its port is read again each time the proxy
     * is pointed at it.
     */
    protected static HttpServer server;
    private ExecutorService tasks;

    @BeforeClass
    public static void startBackend() throws Exception {
        // @BeforeClass runs once per test class, so this check starts the server only once. Port 0
        // lets the system choose a free port.
        if (server == null) {
            server = BackendServer.start(0);
        }
        // All of the app's HTTP goes through this proxy. backendReachable picks the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        backendReachable(true);
    }

    @Before
    public void resetApp() {
        // The app's AsyncTasks run one at a time, as on a device, on an executor of this test's
        // own, so that no task of an earlier test finishes into this one.
        tasks = Executors.newSingleThreadExecutor();
        // Every AsyncTask goes to this executor, which has one thread, so tasks run in the order
        // they were started.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        backendReachable(true);
        // These flags live in a singleton. Clearing them makes each test start like a fresh
        // launch, with English for both languages.
        Globalsvariables.getInstance().setData_create(0);
        Globalsvariables g = Globalsvariables.getInstance();
        g.setAvailible_internet(0);
        g.setData_recent(0);
        g.setData_categories(0);
        g.setData_favorites(0);
        g.setData_ads(0);
        g.setLanguage("en");
        g.setLanguageQuotes("en");
        // Cleared so that a test can check that loading Recent sets it again.
        JsonConfig.CATEGORY_ID_RECENT = null;
    }

    @After
    public void finishTasks() throws Exception {
        // Lets the last task finish before the next test installs its own executor. The wait is
        // capped at 30 s.
        tasks.shutdown();
        tasks.awaitTermination(30, TimeUnit.SECONDS);
    }

    /** Points the app's proxy at the backend stand-in, or at a port where nothing answers. */
    public static void backendReachable(boolean reachable) {
        // Nothing listens on port 1, so every connection through the proxy fails.
        System.setProperty("http.proxyPort", reachable ? String.valueOf(server.getAddress().getPort()) : "1");
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms for up to 20 s. Idling runs main-thread work such as task results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the app at its launcher and follows it to MainActivity. */
    public static MainActivity startApp() throws Exception {
        final Activity splash = Robolectric.buildActivity(CreateActivitySplash.class).setup().get();
        // The splash screen finishes once it has started its next activity.
        waitFor(() -> splash.isFinishing());
        return (MainActivity) next(splash);
    }

    /** Builds the activity that the given one asked for last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Building from the intent passes its extras on. setup() runs the activity through
            // create, start and resume.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Fragment page(MainActivity main, int position) {
        // This is the tag FragmentPagerAdapter gives each page. The lookup returns null until the
        // page has been created.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** Shows the page and waits until its list has rows, or its offline or empty panel shows. */
    public static RecyclerView showPage(MainActivity main, final int position) throws Exception {
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(position);
        waitFor(() -> page(main, position) != null && page(main, position).getView() != null);
        final View view = page(main, position).getView();
        final RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Only the favourites page, at position 3, has an empty-state text.
        waitFor(() -> (list.getAdapter() != null && list.getAdapter().getItemCount() > 0)
                || view.findViewById(R.id.btnconectaragain).getVisibility() == View.VISIBLE
                || (position == 3 && view.findViewById(R.id.textView1).getVisibility() == View.VISIBLE));
        return list;
    }

    /** Taps a view of the list's row, as bound by its adapter, and waits for the screen it opens
     * (a grid's MaterialRippleLayout hands its click listener to its child, the image). */
    public static Activity tap(Activity host, RecyclerView list, int position, int viewId) throws Exception {
        click(list, position, viewId);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return next(host);
    }

    public static void click(RecyclerView list, int position, int viewId) {
        // A fresh holder is built and bound, so the row does not need to be on screen. The click
        // works through the listener set in bind.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(viewId).performClick();
    }

    /** Waits until the app's AsyncTasks started so far have run, results included. */
    public void waitForTasks() throws Exception {
        // On the single thread, this empty task runs only after every task submitted before it.
        // Idling then delivers their results. Tasks started by those results are not covered.
        tasks.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list shows: names or image file names, and "Ad" for an ad slot. */
    public static List<String> rows(RecyclerView list) throws Exception {
        // Reads the adapter's private "items" list by reflection, so every adapter checked must
        // have a field with that name.
        Field field = list.getAdapter().getClass().getDeclaredField("items");
        field.setAccessible(true);
        List<String> rows = new ArrayList<>();
        for (Object item : (List<?>) field.get(list.getAdapter())) {
            if (item == null) {
                rows.add("Ad");
            } else if (item instanceof ItemRecent) {
                rows.add(((ItemRecent) item).getImageurl());
            } else if (item instanceof Pojo) {
                rows.add(((Pojo) item).getImageurl());
            } else if (item instanceof ItemWallpaperByCategory) {
                rows.add(((ItemWallpaperByCategory) item).getItemImageurl());
            } else if (item instanceof ItemCategory) {
                rows.add(((ItemCategory) item).getCategoryName());
            } else {
                // Any other item is taken to be an ItemApp. Any other type throws
                // ClassCastException.
                rows.add(((ItemApp) item).getAppName() + " " + ((ItemApp) item).getAppUrl());
            }
        }
        return rows;
    }

    public static void assertAdsEvery(int every, List<String> rows) {
        for (int i = 0; i < rows.size(); i++) {
            // Only every nth row is an ad. With every = 15, that is rows 14, 29 and 44.
            assertEquals("row " + i + " of " + rows, (i + 1) % every == 0, rows.get(i).equals("Ad"));
        }
    }

    /** In a grid, the ad slots and no other rows take both columns. */
    public static void assertAdsSpanTheGrid(RecyclerView grid) throws Exception {
        List<String> rows = rows(grid);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        for (int i = 0; i < rows.size(); i++) {
            // This assumes a grid of two columns.
            assertEquals("row " + i + " of " + rows, rows.get(i).equals("Ad") ? 2 : 1, spans.getSpanSize(i));
        }
    }
}
