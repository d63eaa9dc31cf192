/*
 * Started service that writes each delivered fix as a GeoLocation row, once a location permission
 * is granted. It subscribes to the fused location provider. The request is built once per service
 * instance, with the priority read from the precision preference, and onDestroy removes the
 * subscription. Without either permission the service stops itself at once.
 */
package com.sydero.affmlight.sync;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.sydero.affmlight.R;
import com.sydero.affmlight.model.GeoLocation;

/**
 * Records the device's location while the location preference is on. The precision preference
 * holds the LocationRequest priority; every fix is stored as a GeoLocation row.
 */
public class LocationService extends Service {

    private FusedLocationProviderClient client;

    /**
     * Runs on the main looper given to requestLocationUpdates; a result can hold several
     * locations, and each becomes its own row.
     */
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            for (Location location : result.getLocations()) {
                new GeoLocation(LocationService.this, location).insert();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a location permission there is nothing to record.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated start commands also reach this point; the null check stops a second
        // subscription from being added, so a changed precision preference only takes effect after
        // the service is created again.
        if (client == null) {
            // The preference is stored as a string and parsed as an int below; the default is used
            // when no value is stored.
            String precision = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(getString(R.string.pref_key_location_precision), "102");
            LocationRequest request = new LocationRequest();
            // Updates are wanted about every 60 seconds but are accepted as often as every 5
            // seconds when fixes are available sooner, and a displacement of 0 delivers them even
            // when the device has not moved.
            request.setInterval(60000);
            request.setFastestInterval(5000);
            request.setSmallestDisplacement(0.0f);
            request.setPriority(Integer.parseInt(precision));
            client = LocationServices.getFusedLocationProviderClient(this);
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // permission check then runs again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            client.removeLocationUpdates(callback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
