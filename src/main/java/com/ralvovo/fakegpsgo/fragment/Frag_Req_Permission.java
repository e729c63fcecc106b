/*
 * Guides the user through setup: granting location permissions, allowing this app to supply mock
 * locations in developer options, and then proceeding. onCreateView wires three image buttons to
 * onClick, sets the title on the shared DrawerActivity toolbar, and adds either an AdMob or a
 * StartApp banner. The proceed button checks mock-location access first and the coarse location
 * permission second. Only when both checks pass does it save the tutorialDone flag and replace the
 * content with Frag_Sel_Location, keeping this screen on the back stack.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvovo.fakegpsgo.DrawerActivity;
import com.ralvovo.fakegpsgo.FakeGPS;
import com.ralvovo.fakegpsgo.R;
import com.ralvovo.fakegpsgo.utils.Constantvalue;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

public class Frag_Req_Permission extends Fragment implements View.OnClickListener {
    ImageView ib_req_per, ib_dev_opt, ib_proceed;
    private Constantvalue mConstantValue;
    /**
     * Assigned only when AdMob is chosen and the device is online; otherwise it stays null, which
     * the null checks in onResume and onDestroyView depend on.
     */
    public AdView adView;
    private RelativeLayout layout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_activity, container, false);
        ib_req_per = rootView.findViewById(R.id.ib_req);
        ib_dev_opt = rootView.findViewById(R.id.ib_dev);
        ib_proceed = rootView.findViewById(R.id.ib_proceed);

        // Click listeners of the image buttons
        ib_req_per.setOnClickListener(this);
        ib_dev_opt.setOnClickListener(this);
        ib_proceed.setOnClickListener(this);
        mConstantValue = new Constantvalue(getActivity());
        layout = rootView.findViewById(R.id.adViewContainer);
        // toolbar is a static field of DrawerActivity, so the hosting DrawerActivity must have set
        // it before this view is created.
        DrawerActivity.toolbar.setTitle("Request Permission");
        // Here the banner type does not depend on connectivity: offline, the AdMob path hides the
        // container, while the StartApp path still adds its banner.
        if(Constantvalue.check_ads.equals("true"))
        {
            try
            {

                if (mConstantValue.isConnectingToInternet()) {
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CED858942C8EAA6C0493C3264422769").build();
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
        return rootView;
    }
    private Tracker mTracker = null;
    private void sendTrackInfo(){
        // Casts the application to FakeGPS to reach its default Analytics tracker, then logs a
        // screen view under a fixed name; onResume calls this each time.
        FakeGPS application = (FakeGPS) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Request Permission Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onResume() {
        super.onResume();
        sendTrackInfo();
        if (adView != null)
        {
            // Reveals the container when the AdMob ad finishes loading; each resume replaces the
            // previous listener.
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
            // Releases the AdMob view that belongs to this fragment's view hierarchy.
            adView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Reports whether this app may supply mock locations. From Android M it asks AppOpsManager
     * whether the mock-location op is allowed for this process's uid and package; earlier versions
     * read the global ALLOW_MOCK_LOCATION setting, where any value other than "0" counts as
     * enabled.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;
        try {
            //if marshmallow
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
                // The package name is a literal, and checkOp verifies that it belongs to the
                // calling uid, so it has to match the app's real package.
                isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), "com.ralvovo.fakegpsgo")== AppOpsManager.MODE_ALLOWED);
            } else {
                isMockLocation = !android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e) {
            // Any failure reports false, for instance a missing setting that makes getString
            // return null and then equals throw.
            return isMockLocation;
        }

        return isMockLocation;
    }
    /**
     * Stores tutorialDone as true in this activity's private preferences; commit writes
     * synchronously, so the flag is saved before the screen is replaced.
     */
    public void setTutorialDone(){
        // get preferences
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("tutorialDone", true);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_req:
                // One request, with request code 1, asks for both: the platform turns down a second
                // request while the first one's dialog is open.
                ActivityCompat.requestPermissions(getActivity(),new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},1);
                // The toast shows at once, because requestPermissions returns before the user
                // answers; the result, with code 1, goes to the activity's
                // onRequestPermissionsResult.
                Toast.makeText(getActivity(),"All requested.",Toast.LENGTH_LONG).show();

                break;
            case R.id.ib_dev:
                Toast.makeText(getActivity(),"Tick the option \"Enable Mock Locations\".",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                // NEW_TASK opens the Developer options screen in its own task rather than on this
                // app's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ib_proceed:

                // Mock access is checked before the permission, so a user missing both sees the
                // mock-location message first.
                if (!isMockLocationEnabled()) {
                    Toast.makeText(getActivity(), R.string.moke_per, Toast.LENGTH_LONG).show();
                } else {
                    // Only the coarse permission is checked, so a grant of coarse location alone
                    // is enough to proceed.
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.all_per, Toast.LENGTH_LONG).show();
                    } else {
                        setTutorialDone();
                        Fragment fragment = new Frag_Sel_Location();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // replace swaps the content of frame_container, and addToBackStack(null)
                        // lets Back return to this screen.
                        fragmentTransaction.replace(R.id.frame_container, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
                break;
        }
    }
}
