/*
 * Robolectric tests for the permission screen, which DrawerActivity shows first while tutorialDone
 * is unset; SetLocationTest reuses its helpers. ib_req asks for location permissions and ib_dev
 * opens developer settings. ib_proceed checks mock-location access, then coarse location, before
 * moving on to the location screen and storing the flag.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.ralvovo.fakegpsgo.DrawerActivity;
import com.ralvovo.fakegpsgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ralvovo.fakegpsgo.DrawerActivityTest.back;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.screen;
import static com.ralvovo.fakegpsgo.DrawerActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {

    /** Sets whether this app may supply mock locations, as Developer Options would. */
    static void allowMockLocation(boolean allowed) {
        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // Set for this process's uid and the app's package; MODE_ERRORED stands for the option
        // being off.
        ops.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), "com.ralvovo.fakegpsgo", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void click(DrawerActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so the click's toast and any fragment commit have finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertToast(String text) {
        // Only the newest toast counts; earlier ones in the same test are not checked.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void assertDeveloperSettingsOpened(DrawerActivity activity) {
        // getNextStartedActivity removes the record it returns, so repeated calls see successive
        // launches.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void requestAsksForLocationPermissions() {
        DrawerActivity activity = start();
        click(activity, R.id.ib_req);
        // One request for both: the platform turns down a second one while the first is open.
        String[] asked = shadowOf(activity).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        assertToast("All requested.");
    }

    @Test
    public void developerOptionsButtonOpensDeveloperSettings() {
        DrawerActivity activity = start();
        click(activity, R.id.ib_dev);
        assertToast("Tick the option \"Enable Mock Locations\".");
        assertDeveloperSettingsOpened(activity);
    }

    @Test
    public void proceedNeedsMockLocationThenCoarseLocation() {
        DrawerActivity activity = start();
        allowMockLocation(false);
        click(activity, R.id.ib_proceed);
        // With mock locations off, Proceed stops at the first check and only shows moke_per.
        assertToast(activity.getString(R.string.moke_per));

        allowMockLocation(true);
        click(activity, R.id.ib_proceed);
        // Mock locations pass but coarse location is missing, so all_per appears and the flag
        // stays unset.
        assertToast(activity.getString(R.string.all_per));
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("tutorialDone", false));

        // Coarse location alone is enough to proceed; fine location was never granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(activity, R.id.ib_proceed);
        assertTrue(screen(activity) instanceof Frag_Sel_Location);
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("tutorialDone", false));

        // Back returns to the permission screen, so this move, unlike a drawer pick, sits on the
        // back stack.
        back(activity);
        assertTrue(screen(activity) instanceof Frag_Req_Permission);
    }
}
