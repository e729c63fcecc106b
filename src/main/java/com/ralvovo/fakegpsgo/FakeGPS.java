package com.ralvovo.fakegpsgo;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; holds the analytics tracker that every screen reports to.
 */
public class FakeGPS extends Application {
    private Tracker mTracker;

    /**
     * Made on first use and shared after that.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // synchronized keeps two threads calling this first at the same time from each making
            // a tracker.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
