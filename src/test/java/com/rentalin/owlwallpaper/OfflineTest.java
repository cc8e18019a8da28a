/*
 * Covers the app when the backend gives no usable answer: no connection flag, an unreachable proxy
 * port, or a server that answers HTML instead of JSON. In each case a page must show its retry
 * panel (btnconectaragain), or a category screen must go back to MainActivity. The internet flag
 * and the loaded-data flags in Globalsvariables must end at zero. The test picks the failure by
 * changing the http.proxyPort system property.
 */
package com.rentalin.owlwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategory;
import com.rentalin.owlwallpaper.activities.CreateActivitySplash;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class OfflineTest extends AppTest {

    private static void assertFlagsCleared() {
        Globalsvariables g = Globalsvariables.getInstance();
        // One sum checks the internet flag and the four loaded-data flags against zero at once.
        assertEquals(0, g.getAvailible_internet() + g.getData_categories() + g.getData_ads() + g.getData_recent() + g.getData_favorites());
    }

    @Test
    public void withoutConnectionEveryPageShowsItsPanelWhoseButtonsRetryOrRestart() throws Exception {
        // Built directly, without the splash screen, so availible_internet stays 0 from resetApp
        // and every page shows its offline panel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 4; i >= 0; i--) {
            showPage(main, i);
            assertEquals("page " + i, View.VISIBLE, page(main, i).getView().findViewById(R.id.btnconectaragain).getVisibility());
        }
        View recent = page(main, 0).getView();
        // The second panel button restarts the app through the splash screen.
        recent.findViewById(R.id.btnconectaragain2).performClick();
        assertEquals(CreateActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first button retries in place: it hides the panel at once, and the reachable backend
        // then loads Recent and sets data_recent to 1.
        recent.findViewById(R.id.btnconectaragain).performClick();
        assertEquals(View.GONE, recent.findViewById(R.id.btnconectaragain).getVisibility());
        waitFor(() -> Globalsvariables.getInstance().getData_recent() == 1);
        assertEquals("owl_01.png", rows(showPage(main, 0)).get(0));
    }

    @Test
    public void anAnswerThatIsNotJsonShowsThePanelAgainOnEachRetry() throws Exception {
        // Port 0 gets a free port from the system, which is read back when the proxy is pointed at
        // it.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 means the failure can only come from reading the body as JSON.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notJson.start();
        System.setProperty("http.proxyPort", String.valueOf(notJson.getAddress().getPort()));
        try {
            MainActivity main = startApp();
            for (int i : new int[] {0, 1, 2, 4}) {
                showPage(main, i);
                final View retry = page(main, i).getView().findViewById(R.id.btnconectaragain);
                retry.performClick();
                // Tapping hides the panel at once; it shows again only after the retry's answer
                // fails.
                assertEquals("page " + i, View.GONE, retry.getVisibility());
                waitFor(() -> retry.getVisibility() == View.VISIBLE);
            }
            assertFlagsCleared();
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            notJson.stop(0);
        }
    }

    @Test
    public void aFailedDownloadBringsThePanelBackAndClearsTheFlags() throws Exception {
        // The proxy points at a dead port before start, so the first download of Recent fails.
        backendReachable(false);
        MainActivity main = startApp();
        showPage(main, 0);
        assertEquals(View.VISIBLE, page(main, 0).getView().findViewById(R.id.btnconectaragain).getVisibility());
        assertFlagsCleared();
    }

    @Test
    public void aCategoryScreenWithoutAnswerReturnsToMainActivity() throws Exception {
        // The internet flag and the category fields are set as a tap from MainActivity would set
        // them, so the screen tries its download straight away.
        Globalsvariables.getInstance().setAvailible_internet(1);
        JsonConfig.CATEGORY_ID = "5";
        JsonConfig.CATEGORY_URL_IMAGE_QUOTE = "0";
        backendReachable(false);
        final Activity screen = Robolectric.buildActivity(ActivityWallpaperByCategory.class).setup().get();
        waitFor(() -> screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFlagsCleared();
    }
}
