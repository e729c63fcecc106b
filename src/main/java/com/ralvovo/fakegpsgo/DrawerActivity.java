/*
 * Hosts one screen at a time in frame_container and swaps it when a drawer row is tapped, choosing
 * the first screen from the stored tutorialDone flag. onCreate wires the toolbar to the drawer
 * toggle, fills the list from R.array.drawer_items and registers the activity as its click
 * listener. That lets onItemClick map a row position straight to the SCREENS entry with the same
 * index. Both the first screen and every pick go through showFragment.
 */
package com.ralvovo.fakegpsgo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvovo.fakegpsgo.fragment.Frag_MoreApp;
import com.ralvovo.fakegpsgo.fragment.Frag_Req_Permission;
import com.ralvovo.fakegpsgo.fragment.Frag_Sel_Location;
import com.ralvovo.fakegpsgo.fragment.Frag_Youtube_Video;

/**
 * Launcher activity: a toolbar, a drawer listing the four screens, and frame_container that holds
 * the chosen one. The fragments set their titles on the static toolbar.
 */
public class DrawerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Static so fragments can reach it without an activity reference; each onCreate overwrites it
     * with the newest instance's toolbar.
     */
    public static Toolbar toolbar;
    /** The drawer's screens, in the order of R.array.drawer_items. */
    private static final Class<?>[] SCREENS = {Frag_Sel_Location.class, Frag_Req_Permission.class, Frag_Youtube_Video.class, Frag_MoreApp.class};
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        toolbar = findViewById(R.id.toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(this);

        // Frag_Req_Permission.setTutorialDone writes this flag once the user may proceed.
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the shown
            // screen, and replacing it here would lose that.
            showFragment(getPreferences(Context.MODE_PRIVATE).getBoolean("tutorialDone", false) ? new Frag_Sel_Location() : new Frag_Req_Permission());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toolbar.setTitle((String) parent.getItemAtPosition(position));
        // A new instance on every tap, so picking the shown row again rebuilds that screen; the
        // position stays below SCREENS.length only while drawer_items has at most four rows.
        showFragment(Fragment.instantiate(this, SCREENS[position].getName()));
        mDrawerLayout.closeDrawers();
    }

    private void showFragment(Fragment fragment) {
        // Adds no back-stack entry, so Back does not undo a drawer pick; commit runs later on the
        // main thread, which is why the tests idle the looper after each switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
