/*
 * Lets the user pick a point on a map and feed it to PlaybackService as a fake device location,
 * either fixed or drifting. onCreateView wires four image buttons to onClick and, when mock
 * locations are not allowed for the app, swaps in the permission screen. A place picker result
 * comes back through onActivityResult, which stores the coordinates in globalLatitude and
 * globalLongitude and the "lat,lng" text in selectedLocation and preferences. The start button
 * hands that text to the service, and the wander button runs a background thread that keeps
 * shifting the same fields and restarting the service. Banner and interstitial ads and an
 * analytics screen view are set up alongside.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovo.fakegpsgo.DrawerActivity;
import com.ralvovo.fakegpsgo.FakeGPS;
import com.ralvovo.fakegpsgo.R;
import com.ralvovo.fakegpsgo.services.PlaybackService;
import com.ralvovo.fakegpsgo.utils.Constantvalue;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.io.File;
import java.util.Random;

public class Frag_Sel_Location extends Fragment implements View.OnClickListener {

    /**
     * Request code sent with the place picker intent and matched in onActivityResult to recognise
     * its result.
     */
    private static final int PLACE_PICKER_REQUEST = 1;

    private ImageView mockLocationStartButton, mockLocationSelectButton, ib_wander, ib_per_req;
    private SharedPreferences prefs;
    private String selectedLocation;
    private TextView selectedLocationView;
    /**
     * Volatile because the UI thread writes it and the wander thread reads it on every loop pass.
     */
    private volatile boolean toggleWandering;
    /**
     * Holds the one wander thread allowed to run; an older thread sees it no longer matches and
     * leaves its loop.
     */
    private volatile Thread wanderer;
    LocationManager lm;
    LocationListener ll;
    public AdView adView;
    InterstitialAd mInterstitialAd;
    NotificationCompat.Builder mBuilder;
    private RelativeLayout layout;
    private boolean autoFix;
    private Constantvalue mConstantValue;
    private NotificationManager notificationManager;
    private static final String TAG = Frag_Sel_Location.class.getSimpleName();
    private Tracker mTracker = null;
    /**
     * Set when the view is created and reset whenever the interstitial pause passes, so it times
     * both the rating flag and ad pacing.
     */
    long startTime;
    /**
     * Last picked coordinates, moved in place by the wander thread on each step.
     */
    double globalLatitude, globalLongitude;
    /**
     * Folder named NMEA_LOG at the root of external storage, built once when the class loads.
     */
    public static final File FilesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "NMEA_LOG");

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_select_location, container, false);
        selectedLocationView = rootView.findViewById(R.id.tvsel_location);
        DrawerActivity.toolbar.setTitle("Set Locations");

        // Without mock location permission the permission screen replaces this one in
        // frame_container; it goes on the back stack, so Back returns here, and the rest of this
        // method still runs.
        if (!isMockLocationEnabled()) {
            Fragment fragment = new Frag_Req_Permission();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        startTime = System.currentTimeMillis();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mockLocationSelectButton = rootView.findViewById(R.id.ib_sel_loc);
        mockLocationStartButton = rootView.findViewById(R.id.ib_set_loc);
        ib_wander = rootView.findViewById(R.id.ib_wander);
        ib_per_req = rootView.findViewById(R.id.ib_req_per);

        mockLocationSelectButton.setOnClickListener(this);
        mockLocationStartButton.setOnClickListener(this);
        ib_wander.setOnClickListener(this);
        ib_per_req.setOnClickListener(this);

        layout = rootView.findViewById(R.id.adViewContainer);
        mConstantValue = new Constantvalue(getActivity());
        // With no connection no ad view is added at all, so the container keeps whatever
        // visibility the layout gives it.
        if (mConstantValue.isConnectingToInternet()) {
            if (Constantvalue.check_ads.equals("true")) {
                try {
                    if (mConstantValue.isConnectingToInternet()) {
                        // One request object is reused for both the banner and the interstitial.
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CED858942C8EAA6C0493C3264422769").build();
                        adView = new AdView(getContext());
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                        layout.addView(adView);
                        adView.loadAd(adRequest);
                        mInterstitialAd = new InterstitialAd(getContext());
                        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                        mInterstitialAd.loadAd(adRequest);
                    } else {
                        // Reached only if the connection dropped between the outer check and this
                        // one; the empty container is then hidden.
                        layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Used when check_ads is anything other than "true"; the container is shown only
                // once this banner reports an ad.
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
        return rootView;
    }

    /**
     * Sends one screen-view hit through the application's shared tracker; called from onResume, so
     * each return to this screen counts again.
     */
    private void sendTrackInfo() {
        FakeGPS application = (FakeGPS) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Set Location Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTrackInfo();
        // The listener reveals the container once the AdMob banner's ad loads.
        if (adView != null) {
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
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Wandering ends with this screen.
        toggleWandering = false;
        super.onDestroy();
    }

    /**
     * Before Android M the global secure setting decides; from M on, the app-ops check for this
     * app's uid decides. Any exception, such as a missing service, yields false.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String isMockSettingsON = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                // Any stored value other than "0" counts as enabled.
                if (!isMockSettingsON.equals("0")) {
                    isMockLocation = true;
                }
            } else {
                AppOpsManager opsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
                // Only MODE_ALLOWED counts; ignored, errored or default modes give false.
                isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.ralvovo.fakegpsgo") == AppOpsManager.MODE_ALLOWED);
            }

        } catch (Exception e) {
            return isMockLocation;
        }
        return isMockLocation;
    }

    /**
     * Shown whenever a button needs mock locations and the check fails; it opens the system
     * developer settings as a new task.
     */
    private void showOptions() {
        Toast.makeText(getActivity(),"Error: Mock Location must be enabled in Developer Options!" , Toast.LENGTH_LONG).show();
        Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settings);
    }

    /**
     * apply() writes to disk in the background, so the call returns before the value is persisted.
     */
    private void savePreference(String pref, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pref, value);
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and cancelled picks, leave the current selection
        // untouched.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, getActivity());
                LatLng latlong = place.getLatLng();
                globalLatitude = latlong.latitude;
                globalLongitude = latlong.longitude;
                // A pick at latitude 48.5 and longitude 2.25 gives "48.5,2.25", the same format
                // the start and wander buttons pass to the service.
                selectedLocation = latlong.latitude + "," + latlong.longitude;
                selectedLocationView.setText(selectedLocation);
                if (!selectedLocation.isEmpty()) {
                    mockLocationSelectButton.setImageResource(R.drawable.ic_selected_location);
                } else {
                    mockLocationSelectButton.setImageResource(R.drawable.ic_sel_location);
                }
                // Stored under the key from pref_selected_location in the default preferences.
                savePreference(getResources().getString(R.string.pref_selected_location), selectedLocation);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_sel_loc:
                if (isMockLocationEnabled()) {
                    try {
                        // The picker is opened only when mock locations are allowed; a missing
                        // Play Services install is caught and ignored with no message.
                        startActivityForResult(new PlacePicker.IntentBuilder().build(getActivity()), PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException e) {
                        Toast.makeText(getActivity(), "Please Update Your Google Play Services", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {

                    }
                } else {
                    showOptions();
                }


                break;
            case R.id.ib_set_loc:
                if (isMockLocationEnabled()) {
                    // Seconds since startTime; for example, a click 150 s after the screen opened
                    // passes the 120 s test and sets "rate" to 1 once.
                    long totalTime = (System.currentTimeMillis() - startTime) / 1000;
                    if (totalTime > 120) {
                        SharedPreferences sp = getActivity().getSharedPreferences("GOGPS", Context.MODE_PRIVATE);
                        int rate = sp.getInt("rate", -1);
                        if (rate != 1) {
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putInt("rate", 1);
                            // commit() writes synchronously, unlike savePreference's apply().
                            edit.commit();
                        }
                    }
                    long totalAdTime = (System.currentTimeMillis() - startTime) / 1000;
                    if (totalAdTime > 180) {
                        // The timer restarts even if no interstitial is loaded yet, so the next
                        // chance comes at least 180 s later; for example, a click at 200 s resets,
                        // and the next ad waits until 380 s.
                        startTime = System.currentTimeMillis();
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                    // The same button toggles: a running service is stopped, otherwise one is
                    // started with the current selection.
                    if (PlaybackService.isRunning()) {
                        mockLocationStartButton.setImageResource(R.drawable.ic_set_location);
                        Toast.makeText(getActivity(), "Fake location deactivated.", Toast.LENGTH_LONG).show();
                        getActivity().stopService(new Intent(getActivity(), PlaybackService.class));
                    } else {
                        if (selectedLocation != null) {
                            Intent intent = new Intent(getActivity(), PlaybackService.class);
                            intent.putExtra("location", selectedLocation);
                            getActivity().startService(intent);
                            mockLocationStartButton.setImageResource(R.drawable.ic_set_com_location);
                            Toast.makeText(getActivity(), "Fake location activated.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "Select location first", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    showOptions();
                }
                break;
            case R.id.ib_wander:
                // Wandering needs a picked location because it drifts from globalLatitude and
                // globalLongitude.
                if (selectedLocation == null) {
                    Toast.makeText(getActivity(), "Select location first.", Toast.LENGTH_LONG).show();
                } else {
                    if (toggleWandering) {
                        toggleWandering = false;
                        ib_wander.setImageResource(R.drawable.ic_wandering);
                        Toast.makeText(getActivity(), "Wandering disabled.", Toast.LENGTH_LONG).show();
                    } else {
                        toggleWandering = true;
                        ib_wander.setImageResource(R.drawable.ic_enable_wandering);
                        Toast.makeText(getActivity(), "Wandering enabled.", Toast.LENGTH_LONG).show();
                        // Nudges the location by a small random offset and restarts the service until wandering is turned off.
                        // The thread keeps the activity, as getActivity() gives null once this screen is gone.
                        final Activity activity = getActivity();
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                // The loop ends when the button clears toggleWandering, the screen
                                // is destroyed, or a newer thread takes over, after the current pass
                                // finishes.
                                while (toggleWandering && wanderer == this) {
                                    try {
                                        // Offset is 0 to 9 hundred-thousandths of a degree;
                                        // nextInt(10) values 6 to 9 make it negative, so 4 of 10
                                        // steps move down. For example, 7 and 8 give a step of
                                        // -0.00007.
                                        Random r = new Random();
                                        double randomValue = r.nextInt(10) / 100000.0f;
                                        int irandom = r.nextInt(10);

                                        if (irandom > 5) {
                                            randomValue = randomValue * (-1);
                                        }
                                        // Both coordinates move by the same signed offset, so each
                                        // step goes along one diagonal direction.
                                        globalLatitude = globalLatitude + randomValue;
                                        globalLongitude = globalLongitude + randomValue;


                                        selectedLocation = globalLatitude + "," + globalLongitude;
                                        Intent intent = new Intent(activity, PlaybackService.class);
                                        intent.putExtra("location", selectedLocation);
                                        activity.startService(intent);
                                        // Each step runs the service for about 150 ms, then stops
                                        // it and pauses 500 ms, so a new point is sent roughly
                                        // every 650 ms.
                                        sleep(150);

                                        activity.stopService(new Intent(activity, PlaybackService.class));
                                        sleep(500);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        };
                        // Assigned before start() so the loop's wanderer == this check holds on
                        // the first pass.
                        wanderer = t;
                        t.start();
                    }
                }
                break;
            case R.id.ib_req_per:
                // Opens the permission screen the same way onCreateView does, with a back stack
                // entry.
                Fragment fragment = new Frag_Req_Permission();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }
}
