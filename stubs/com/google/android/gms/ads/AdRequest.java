// Stand-in for AdMob's AdRequest (no ad service here): carries nothing, the stand-in AdView fills every request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Device ID ignored here.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
