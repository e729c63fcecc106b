/*
 * Shows a list of other apps fetched as JSON from a fixed URL, plus one banner ad. When the device
 * is online, onCreateView starts GetMoreApps and adds either an AdMob banner or a StartApp banner
 * depending on Constantvalue.check_ads; offline, it only shows the no-internet image and hides the
 * list and spinner. GetMoreApps clears the four shared static lists in Constantvalue, fills them
 * from the response off the main thread, then hands MoreAPP_Items to a MoreAppListAdapter.
 * onResume attaches the listener that reveals the ad container once an AdMob ad loads, and
 * onDestroyView releases that AdView.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralvovo.fakegpsgo.FakeGPS;
import com.ralvovo.fakegpsgo.R;
import com.ralvovo.fakegpsgo.adapter.MoreAppListAdapter;
import com.ralvovo.fakegpsgo.utils.Constantvalue;
import com.ralvovo.fakegpsgo.utils.Items;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_MoreApp extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private MoreAppListAdapter adapter;
    private SpinKitView mSpinkit;
    /**
     * Array of app entries from the last parsed response; it is assigned only inside
     * doInBackground, on the background thread.
     */
    private JSONArray apps = null;
    private Toolbar mToolBar = null;
    private ImageView noInternet;
    /**
     * The banner created by this fragment's onCreateView; destroyed with its view.
     */
    public AdView adView;
    /**
     * Container for whichever banner gets added; the ad-loaded callbacks set it to VISIBLE, and
     * the offline AdMob branch sets it to GONE.
     */
    private RelativeLayout layout;
    private Constantvalue mConstantValue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.moreapp_layout, container, false);
        mListView = rootView.findViewById(R.id.lst_moreapps);
        mToolBar = rootView.findViewById(R.id.toolbar);
        noInternet = rootView.findViewById(R.id.noInternet);
        mSpinkit = rootView.findViewById(R.id.spin_kit);
        mConstantValue =new Constantvalue(getActivity());
        layout = rootView.findViewById(R.id.adViewContainer);
        // Both the list download and the banner are set up only in this branch, so an offline
        // start makes no network request at all.
        if (mConstantValue.isConnectingToInternet()) {
            new GetMoreApps().execute();
            // check_ads is compared as the exact string "true"; any other value, including
            // "false", falls through to the StartApp banner.
            if(Constantvalue.check_ads.equals("true"))
            {
                try
                {

                    if (mConstantValue.isConnectingToInternet()) {
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CED858942C8EAA6C0493C3264422769").build();
                        // The AdMob banner is built in code, so adView exists only on this path
                        // and stays null otherwise, which the null checks in onResume and
                        // onDestroyView depend on.
                        adView = new AdView(getContext());
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                        layout.addView(adView);
                        adView.loadAd(adRequest);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else
            {
            // The listener only makes the container visible once an ad arrives; a failed load
            // leaves the container's visibility as it was.
            Banner startAppBanner = new Banner(getContext(), new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });
            layout.addView(startAppBanner);
        }

        }
        else{
            // Offline, the spinner is hidden here because GetMoreApps never runs to hide it.
            noInternet.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mSpinkit.setVisibility(View.GONE);
        }
        return rootView;
    }
    private Tracker mTracker = null;
    /**
     * Casts the application to FakeGPS to reach its default Analytics tracker and logs a screen
     * view under a fixed screen name.
     */
    private void sendTrackInfo(){
        FakeGPS application = (FakeGPS) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("More Apps Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen logs another screen view.
        sendTrackInfo();
        if (adView != null)
        {
            // Each resume installs a fresh listener whose only job is to make the container
            // visible when the AdMob ad finishes loading.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    @Override
    public void onDestroyView() {
        if (adView != null)
        {
            // The field is not cleared afterwards; a later onCreateView on the online AdMob path
            // assigns a new AdView.
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
    /**
     * Loads the app list in three steps: onPreExecute prepares on the main thread, doInBackground
     * downloads and parses off it, and onPostExecute binds the result on the main thread.
     */
    private class GetMoreApps extends AsyncTask<Void, Void, Void> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinkit.setVisibility(View.VISIBLE);
            // These lists are static and shared, so clearing them first stops a repeat visit from
            // appending duplicates and keeps index i of each list pointing at the i-th parsed
            // entry.
            Constantvalue.MoreAPP_Items.clear();
            Constantvalue.MoreAppTitles.clear();
            Constantvalue.MoreAppUrls.clear();
            Constantvalue.MoreAppIcons.clear();
        }

        protected Void doInBackground(Void... arg0) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(Constantvalue.MORE_APP_URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so the whole body is concatenated into one string;
                // the JSON parser does not need them.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                if (result.toString() != null) {

                    JSONObject jsonObj = new JSONObject(result.toString());
                    // The response must carry a boolean loadad, otherwise getBoolean throws
                    // JSONException, which is caught below and leaves every list empty.
                    Constantvalue.isMoreApp=jsonObj.getBoolean("loadad");
                    // Getting JSON Array node
                    apps = jsonObj.getJSONArray(Constantvalue.GET_MORE_APP_JSON_ARRAY);
                    // looping through all app entries
                    for (int i = 0; i < apps.length(); i++) {
                        // Each entry needs all three string fields; a missing one throws
                        // JSONException and ends the loop, keeping only the entries added before
                        // it.
                        JSONObject app = apps.getJSONObject(i);
                        String appname = app.getString(Constantvalue.APP_NAME);
                        String appurl = app.getString(Constantvalue.APP_URL);
                        String appicon = app.getString(Constantvalue.APP_ICON);

                        Constantvalue.MoreAppTitles.add(appname);
                        Constantvalue.MoreAppUrls.add(appurl);
                        Constantvalue.MoreAppIcons.add(appicon);

                        // The three get(i) calls return appurl, appname and appicon just added,
                        // because the lists were cleared in onPreExecute and each iteration
                        // appends one element to each; for the second entry, i is 1 and every list
                        // has size 2. Items takes URL, then title, then icon.
                        Constantvalue.MoreAPP_Items.add(new Items(Constantvalue.MoreAppUrls.get(i), Constantvalue.MoreAppTitles.get(i) , Constantvalue.MoreAppIcons.get(i)));
                    }
                } else {
                    Log.e("More Apps", "Couldn't get any data from the url");
                }
            } catch (MalformedURLException e) {
                // Failures are only printed; doInBackground still returns null and onPostExecute
                // shows whatever entries were added before the failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hidden before the activity check so the spinner stops in both outcomes.
            mSpinkit.setVisibility(View.GONE);
            // The user may have left this screen before the list arrived.
            if (getActivity() == null) {
                return;
            }
            // A new adapter is built on each run over the shared static list; an empty list gives
            // an empty ListView, not an error.
            adapter = new MoreAppListAdapter(getActivity(), Constantvalue.MoreAPP_Items);
            mListView.setAdapter(adapter);
        }
    }
}
