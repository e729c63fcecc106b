/*
 * Robolectric tests for the More Apps screen (drawer row 3) and the Tutorial screen's banner (row
 * 2), run against a local HTTP server instead of the configured more-apps address. The setup
 * starts the server on a free port and points Constantvalue.MORE_APP_URL at it. The teardown stops
 * the server and restores both static settings, which would otherwise leak into the next test. The
 * list arrives from background work, so tests poll with waitFor or take over AsyncTask's executor
 * to decide when that work runs.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdView;
import com.ralvovo.fakegpsgo.DrawerActivity;
import com.ralvovo.fakegpsgo.R;
import com.ralvovo.fakegpsgo.utils.Constantvalue;
import com.startapp.android.publish.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.ralvovo.fakegpsgo.DrawerActivityTest.open;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.screen;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndBannersTest {
    private HttpServer server;
    /**
     * Read when JUnit builds the instance for each test, before the setup overwrites the static
     * field.
     */
    private final String defaultUrl = Constantvalue.MORE_APP_URL;

    /** Serves stubs/moreapps as the stubs' server does, on a free port; /bad.json answers broken JSON. */
    @Before
    public void serveMoreApps() throws IOException {
        // Port 0 lets the system pick a free one; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // E.g. port 54321 gives ":54321/", reused below for the screen's URL and for rewriting
        // bodies.
        final String port = ":" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = name.equals("bad.json") ? "{\"loadad\": tr".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(Paths.get("stubs/moreapps", name));
            if (name.endsWith(".json")) {
                // Links in a JSON body that point at the stubs' default port are rewritten to this
                // server's port, so the rows' icon requests reach it too.
                body = new String(body, StandardCharsets.UTF_8).replace(":8000/", port).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Constantvalue.MORE_APP_URL = "http://127.0.0.1" + port + "moreapps.json";
    }

    @After
    public void stopServing() {
        server.stop(0);
        Constantvalue.MORE_APP_URL = defaultUrl;
        Constantvalue.check_ads = "true";
    }

    /** Waits, up to 5 s, for the background work to post what the screen shows. */
    private static void waitFor(BooleanSupplier check) throws InterruptedException {
        // Each round sleeps 10 ms so the background thread can progress, then runs 20 ms of
        // main-looper time so its posted results land; the final assert fails the test if the
        // state never came.
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(check.getAsBoolean());
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void moreAppsListsTheServedAppsAndOpensOne() throws InterruptedException {
        DrawerActivity activity = open(start(), 3);
        final ListView list = activity.findViewById(R.id.lst_moreapps);
        final SpinKitView spinner = activity.findViewById(R.id.spin_kit);
        // Two rows for the two apps served; the spinner is hidden once loading ends.
        waitFor(() -> spinner.getVisibility() == View.GONE && list.getChildCount() == 2);
        // The titles land in a static list in the order the JSON gives them.
        assertEquals(Arrays.asList("Compass", "Notes"), Constantvalue.MoreAppTitles);
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.app_title)).getText().toString());
        final ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.app_icon);
        waitFor(() -> icon.getDrawable() != null);

        // The tap starts ACTION_VIEW on the row's URL; Robolectric only records it, and
        // getNextStartedActivity takes that record.
        list.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.compass", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingMoreAppsBeforeTheListArrives() {
        PausedExecutorService downloads = new PausedExecutorService();
        // AsyncTask jobs now wait in this executor until runAll, so the download finishes only
        // after the drawer has already swapped More Apps for the Tutorial screen.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        DrawerActivity activity = open(open(start(), 3), 2);
        // Passes if the late result neither throws nor changes the shown screen.
        downloads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof Frag_Youtube_Video);
    }

    @Test
    public void moreAppsOfflineShowsOnlyTheNoInternetImage() {
        // With no active network, isConnectingToInternet returns false and the screen takes its
        // offline path.
        goOffline();
        DrawerActivity activity = open(start(), 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noInternet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lst_moreapps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.spin_kit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void moreAppsFromADownServerOrBrokenJsonShowsAnEmptyList() throws Exception {
        // Binding then closing gives a port nothing listens on, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The second address asks the live server for bad.json.
        for (String url : new String[]{"http://127.0.0.1:" + closed.getLocalPort() + "/moreapps.json", Constantvalue.MORE_APP_URL.replace("moreapps", "bad")}) {
            Constantvalue.MORE_APP_URL = url;
            DrawerActivity activity = open(start(), 3);
            final ListView list = activity.findViewById(R.id.lst_moreapps);
            final SpinKitView spinner = activity.findViewById(R.id.spin_kit);
            // A set adapter shows the screen finished even after the failure; it then holds no
            // rows.
            waitFor(() -> spinner.getVisibility() == View.GONE && list.getAdapter() != null);
            assertEquals(0, list.getCount());
        }
    }

    private static View banner(DrawerActivity activity) {
        ViewGroup container = activity.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Whichever banner was chosen is the container's first child.
        return container.getChildAt(0);
    }

    @Test
    public void tutorialShowsTheAdMobBanner() {
        DrawerActivity activity = open(start(), 2);
        assertTrue(screen(activity) instanceof Frag_Youtube_Video);
        assertTrue(banner(activity) instanceof AdView);
    }

    @Test
    public void anyOtherCheckAdsValueShowsTheStartAppBanner() {
        // The teardown puts "true" back.
        Constantvalue.check_ads = "false";
        assertTrue(banner(open(start(), 2)) instanceof Banner);
    }

    @Test
    public void eachScreenReportsAScreenView() {
        goOffline(); // More Apps then leaves no download running after the test
        // After the first screen, rows 0, 2 and 3 are visited, giving four screens in the order of
        // the expected hits.
        open(open(open(start(), 0), 2), 3);
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        // Pins both the screen names and their order.
        assertEquals(Arrays.asList("screenview: Request Permission Screen", "screenview: Set Location Screen",
                "screenview: GPS Tutorial Screen", "screenview: More Apps Screen"), hits);
    }
}
