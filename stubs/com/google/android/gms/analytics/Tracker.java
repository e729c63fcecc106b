// Stand-in for Google Analytics' Tracker (not served): each hit is written to the log, tag "GAv4",
// with its type and the current screen name; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", hit.get("&t") + ": " + screenName);
    }
}
