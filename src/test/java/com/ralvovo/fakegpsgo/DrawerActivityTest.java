/*
 * Robolectric tests for DrawerActivity, plus helpers the fragment tests import to build a started
 * activity, read what frame_container holds, tap a drawer row and press Back. Each helper that
 * acts idles the main looper afterwards, because fragment commits and list clicks post their work
 * there. A check made right after a helper therefore sees the finished switch.
 */
package com.ralvovo.fakegpsgo;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.ralvovo.fakegpsgo.fragment.Frag_Req_Permission;
import com.ralvovo.fakegpsgo.fragment.Frag_Sel_Location;
import com.ralvovo.fakegpsgo.fragment.Frag_Youtube_Video;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    public static DrawerActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the first
        // screen's commit is already queued.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Object screen(DrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Picks a screen from the drawer. */
    public static DrawerActivity open(DrawerActivity activity, int item) {
        // The click reaches DrawerActivity.onItemClick, so item indexes SCREENS: 0
        // Frag_Sel_Location, 1 Frag_Req_Permission, 2 Frag_Youtube_Video, 3 Frag_MoreApp.
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void back(DrawerActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnRequestPermissionUntilTheTutorialIsDone() {
        DrawerActivity activity = start();
        assertTrue(screen(activity) instanceof Frag_Req_Permission);
        assertEquals("Request Permission", DrawerActivity.toolbar.getTitle().toString());

        // commit() writes at once, and getPreferences names its file after the activity class, so
        // the second activity below reads this flag in onCreate.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("tutorialDone", true).commit();
        DrawerActivity next = start();
        assertTrue(screen(next) instanceof Frag_Sel_Location);
        // DrawerActivity.toolbar now belongs to the second activity, whose new screen set this
        // title.
        assertEquals("Set Locations", DrawerActivity.toolbar.getTitle().toString());
    }

    @Test
    public void drawerListsTheScreensAndPutsThePickedOneInTheFrame() {
        DrawerActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.drawer_list);
        assertEquals(4, list.getCount());
        assertEquals("Tutorial", list.getItemAtPosition(2));

        // The toolbar's navigation button opens the drawer.
        DrawerActivity.toolbar.getChildAt(0).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));

        shadowOf(list).performItemClick(2);
        settle(drawer);
        assertTrue(screen(activity) instanceof Frag_Youtube_Video);
        // onItemClick closes the drawers after swapping the screen.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    /** Lets the drawer's slide animation run to its end. */
    private static void settle(DrawerLayout drawer) {
        // Advances the clock a second so the slide animation ends; computeScroll then lets the
        // drawer take its final position so isDrawerVisible reflects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
    }
}
