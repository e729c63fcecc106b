/*
 * onCreate registers the test provider and sets the static running flag, each onStartCommand may
 * push a new point, and onDestroy removes the provider and clears the flag. So isRunning tells
 * whether an instance exists, not whether a point was sent. Starting the running service again
 * only calls onStartCommand, so callers move the reported position by starting it with a new
 * extra.
 */
package com.ralvovo.fakegpsgo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.ralvovo.fakegpsgo.common.utils.StringUtils;

/**
 * Makes the GPS provider report the point given as the "location" extra ("lat,lng") while it
 * runs. The test provider is removed when the service stops.
 */
public class PlaybackService extends Service {
    private static boolean running;
    private LocationManager lm;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fails with a SecurityException unless this app may supply mock locations; the flags
        // declare no network, satellite, cell or cost needs, and support for altitude, speed and
        // bearing.
        lm.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String location = intent.getStringExtra("location");
        if (!StringUtils.isNullOrEmpty(location)) {
            String[] latLng = location.split(",");
            Location fake = new Location(LocationManager.GPS_PROVIDER);
            fake.setLatitude(Double.parseDouble(latLng[0]));
            fake.setLongitude(Double.parseDouble(latLng[1]));
            fake.setAccuracy(1);
            // Time and elapsed-realtime nanos, with provider and accuracy, make the Location
            // complete, which the platform requires of a test provider's location.
            fake.setTime(System.currentTimeMillis());
            fake.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            lm.setTestProviderLocation(LocationManager.GPS_PROVIDER, fake);
        }
        // The system does not restart this service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        lm.removeTestProvider(LocationManager.GPS_PROVIDER);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
