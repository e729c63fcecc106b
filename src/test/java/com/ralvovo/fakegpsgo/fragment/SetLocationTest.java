/*
 * Robolectric tests for the location screen (drawer row 0) and PlaybackService. A class-wide
 * shadow turns test-provider calls into last-known locations, so reported() can read back the
 * point the service pushed. Tests play the place picker by answering its request with latitude and
 * longitude extras. They run PlaybackService by hand from the intent the screen started, because
 * Robolectric only records started and stopped services. Wandering steps come from a background
 * thread, so its test polls in real time instead of idling the looper.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovo.fakegpsgo.DrawerActivity;
import com.ralvovo.fakegpsgo.R;
import com.ralvovo.fakegpsgo.services.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import static com.ralvovo.fakegpsgo.DrawerActivityTest.back;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.open;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.screen;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.start;
import static com.ralvovo.fakegpsgo.fragment.RequestPermissionTest.allowMockLocation;
import static com.ralvovo.fakegpsgo.fragment.RequestPermissionTest.assertDeveloperSettingsOpened;
import static com.ralvovo.fakegpsgo.fragment.RequestPermissionTest.assertToast;
import static com.ralvovo.fakegpsgo.fragment.RequestPermissionTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetLocationTest.TestProviders.class)
public class SetLocationTest {

    /** Robolectric keeps no test providers: here a test provider's location becomes its last known one. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // The pushed point becomes readable through getLastKnownLocation.
            setLastKnownLocation(provider, location);
        }

        @Implementation
        protected void removeTestProvider(String provider) {
            // Clearing it makes reported() return null once the service is destroyed.
            setLastKnownLocation(provider, null);
        }
    }

    /** Plays the place picker: answers the request that the select button made. */
    private static void pick(DrawerActivity activity, int resultCode, double latitude, double longitude) {
        click(activity, R.id.ib_sel_loc);
        // The select button's click queued a startActivityForResult; this takes its record.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude);
        // The result is replayed for that very intent, so it keeps the request code the screen
        // used and reaches its result handler.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertIcon(DrawerActivity activity, int id, int drawable) {
        ImageView view = activity.findViewById(id);
        // Identifies the drawable by the resource it was created from.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static Location reported() {
        // Idles first so anything still posted to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void pickedPlaceIsShownAndSaved() {
        DrawerActivity activity = open(start(), 0);
        TextView shown = activity.findViewById(R.id.tvsel_location);
        pick(activity, Activity.RESULT_CANCELED, 1, 2);
        // A cancelled result is ignored even though its extras hold 1 and 2: no text, icon
        // unchanged.
        assertEquals("", shown.getText().toString());
        assertIcon(activity, R.id.ib_sel_loc, R.drawable.ic_sel_location);

        pick(activity, Activity.RESULT_OK, 48.85, 2.35);
        assertEquals("48.85,2.35", shown.getText().toString());
        assertIcon(activity, R.id.ib_sel_loc, R.drawable.ic_selected_location);
        // The saved value has the same "lat,lng" form PlaybackService parses.
        assertEquals("48.85,2.35", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.pref_selected_location), null));
    }

    @Test
    public void startButtonRunsPlaybackServiceAndStopsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DrawerActivity activity = open(start(), 0);
        pick(activity, Activity.RESULT_OK, 48.85, 2.35);
        click(activity, R.id.ib_set_loc);
        assertToast("Fake location activated.");
        assertIcon(activity, R.id.ib_set_loc, R.drawable.ic_set_com_location);

        Intent started = shadowOf(activity).getNextStartedService();
        // create runs onCreate, which registers the provider; startCommand with flags 0 and start
        // id 1 pushes the picked point from the extra.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, started).create().startCommand(0, 1);
        assertTrue(PlaybackService.isRunning());
        Location location = reported();
        assertEquals(48.85, location.getLatitude(), 0);
        assertEquals(2.35, location.getLongitude(), 0);
        // Holds because onStartCommand sets time, elapsed-realtime nanos and accuracy.
        assertTrue(location.isComplete());

        click(activity, R.id.ib_set_loc);
        assertToast("Fake location deactivated.");
        assertIcon(activity, R.id.ib_set_loc, R.drawable.ic_set_location);
        // stopService is only recorded, so the test destroys the service itself next.
        assertEquals(PlaybackService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(PlaybackService.isRunning());
        assertNull(reported());
    }

    @Test
    public void playbackServiceIgnoresAMissingOrEmptyLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, new Intent()).create().startCommand(0, 1);
        // First no extra, then an empty one: isNullOrEmpty skips both, so no point is pushed.
        service.withIntent(new Intent().putExtra("location", "")).startCommand(0, 2);
        assertNull(reported());
        service.destroy();
    }

    @Test
    public void nothingPickedYet() {
        DrawerActivity activity = open(start(), 0);
        click(activity, R.id.ib_set_loc);
        assertToast("Select location first");
        click(activity, R.id.ib_wander);
        // The two buttons' messages differ only in the final full stop.
        assertToast("Select location first.");
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void withoutMockLocationTheButtonsOpenDeveloperSettings() {
        DrawerActivity activity = open(start(), 0);
        allowMockLocation(false);
        // Each pass consumes one started activity, so the final check proves neither button also
        // launched the picker or anything else.
        for (int button : new int[]{R.id.ib_sel_loc, R.id.ib_set_loc}) {
            click(activity, button);
            assertToast("Error: Mock Location must be enabled in Developer Options!");
            assertDeveloperSettingsOpened(activity);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionScreenOnDemand() {
        DrawerActivity activity = open(start(), 0);
        // Unlike a drawer pick, this switch can be undone with Back.
        click(activity, R.id.ib_req_per);
        assertTrue(screen(activity) instanceof Frag_Req_Permission);
        back(activity);
        assertTrue(screen(activity) instanceof Frag_Sel_Location);

        // Without mock location, Set Location hands over to the permission screen at once.
        allowMockLocation(false);
        // Row 0 builds a new location screen, which finds mock locations off and switches at once.
        open(activity, 0);
        assertTrue(screen(activity) instanceof Frag_Req_Permission);
        allowMockLocation(true);
        back(activity);
        assertTrue(screen(activity) instanceof Frag_Sel_Location);
    }

    @Test
    public void wanderingRestartsPlaybackServiceWithSmallSteps() throws InterruptedException {
        DrawerActivity activity = open(start(), 0);
        pick(activity, Activity.RESULT_OK, 10, 20);
        click(activity, R.id.ib_wander);
        assertToast("Wandering enabled.");
        assertIcon(activity, R.id.ib_wander, R.drawable.ic_enable_wandering);
        Intent step = null;
        // Up to 200 rounds of 10 ms, about 2 s of real time, for the first step's start intent.
        for (int i = 0; i < 200 && step == null; i++) {
            Thread.sleep(10);
            step = shadowOf(activity).getNextStartedService();
        }
        String[] point = step.getStringExtra("location").split(",");
        // E.g. a step to "10.00003,20.00003" gives dLat = dLng = 0.00003: both coordinates move by
        // the same amount, under 0.0001 degrees.
        double dLat = Double.parseDouble(point[0]) - 10, dLng = Double.parseDouble(point[1]) - 20;
        assertEquals(dLat, dLng, 1e-9);
        assertTrue(Math.abs(dLat) < 0.0001);

        click(activity, R.id.ib_wander);
        assertToast("Wandering disabled.");
        assertIcon(activity, R.id.ib_wander, R.drawable.ic_wandering);
        assertWanderingStops(activity);

        // Leaving the screen ends wandering after its current step, with no crash.
        Throwable[] crash = new Throwable[1];
        // Uncaught exceptions from any thread, such as the wandering one, would otherwise go
        // unseen here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        click(activity, R.id.ib_wander);
        // Row 2 replaces the location screen while wandering is on.
        open(activity, 2);
        assertWanderingStops(activity);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    /** After the step under way (at most 650 ms), no more steps start. */
    private static void assertWanderingStops(DrawerActivity activity) throws InterruptedException {
        // Waits out a step under way, then drains every start already recorded.
        Thread.sleep(700);
        while (shadowOf(activity).getNextStartedService() != null) {
        }
        // A second wait longer than one step; any new start would mean wandering kept going.
        Thread.sleep(700);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void ratingFlagAfter120sAndInterstitialAtMostOncePer180s() {
        DrawerActivity activity = open(start(), 0);
        Frag_Sel_Location screen = (Frag_Sel_Location) screen(activity);
        // The interstitial is already loaded when the screen opens.
        assertTrue(screen.mInterstitialAd.isLoaded());
        // Moving startTime 121 s back makes the next Start press see 121 s of use: over 120 s, so
        // rate becomes 1, but under 180 s, so the ad stays loaded.
        screen.startTime -= 121000;
        click(activity, R.id.ib_set_loc);
        assertEquals(1, activity.getSharedPreferences("GOGPS", Context.MODE_PRIVATE).getInt("rate", -1));
        assertTrue(screen.mInterstitialAd.isLoaded());

        // Another 60 s makes it 181 s, so this press shows the ad, which is then no longer loaded.
        screen.startTime -= 60000;
        click(activity, R.id.ib_set_loc);
        assertFalse(screen.mInterstitialAd.isLoaded());
    }
}
