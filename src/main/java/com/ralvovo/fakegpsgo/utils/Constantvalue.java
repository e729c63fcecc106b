package com.ralvovo.fakegpsgo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Settings shared by the screens, the more-apps lists, and the connectivity check.
 */
public class Constantvalue {
    /** "true" selects the AdMob banner; any other value the StartApp banner. */
    public static String check_ads = "true";
    /** The more-apps JSON; by default the stubs' server on this machine (see README). */
    public static String MORE_APP_URL = "http://localhost:8000/moreapps.json";
    public static final String GET_MORE_APP_JSON_ARRAY = "apps";
    public static final String APP_NAME = "name";
    public static final String APP_URL = "url";
    public static final String APP_ICON = "icon";

    /**
     * Static, so entries stay for the life of the process and every screen sees the same lists.
     */
    public static boolean isMoreApp;
    public static ArrayList<Items> MoreAPP_Items = new ArrayList<>();
    public static ArrayList<String> MoreAppTitles = new ArrayList<>();
    public static ArrayList<String> MoreAppUrls = new ArrayList<>();
    public static ArrayList<String> MoreAppIcons = new ArrayList<>();

    private Context context;

    public Constantvalue(Context context) {
        this.context = context;
    }

    /**
     * Holds only for the connectivity check.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, and this returns false. A
        // network that is only connecting also gives false.
        return info != null && info.isConnected();
    }
}
