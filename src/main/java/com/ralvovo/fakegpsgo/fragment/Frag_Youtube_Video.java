/*
 * Inflates the tutorial layout and fills its ad container with an AdMob or StartApp banner, chosen
 * by Constantvalue.check_ads, but only while a connection is available. The AdMob banner's load
 * listener is attached in onResume, which also sends an analytics screen view, and the banner is
 * destroyed in onDestroyView.
 */
package com.ralvovo.fakegpsgo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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

public class Frag_Youtube_Video extends Fragment {

    public AdView adView;
    private Constantvalue mConstantValue;
    private RelativeLayout layout;

    private Tracker mTracker = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_tutorial, container, false);
        layout = rootView.findViewById(R.id.adViewContainer);
        mConstantValue = new Constantvalue(getActivity());
        // Offline, no banner is added, and the container keeps its layout visibility.
        if (mConstantValue.isConnectingToInternet()) {
            if (Constantvalue.check_ads.equals("true")) {
                try {
                    // Repeats the connection check; if it now fails, the container is hidden
                    // instead.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Used when check_ads is anything other than "true"; the container appears once an
                // ad arrives, and failures leave it as it was.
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
     * Sends one screen-view hit per resume through the application's shared tracker.
     */
    private void sendTrackInfo() {
        FakeGPS application = (FakeGPS) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("GPS Tutorial Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTrackInfo();
        // The listener reveals this layout when the banner's ad loads.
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
        // adView is null when no AdMob banner was built, so only a created banner is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }
}
