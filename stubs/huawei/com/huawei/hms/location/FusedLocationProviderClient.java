// Stand-in for com.huawei.hms.location.FusedLocationProviderClient (Huawei HMS, served by no registry
// here): locations from every enabled provider of Android's LocationManager. The caller holds the
// location permission.
package com.huawei.hms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each new location goes to callback on looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        for (String provider : locationManager.getProviders(true)) {
            LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
            listeners.computeIfAbsent(callback, c -> new ArrayList<>()).add(listener);
            locationManager.requestLocationUpdates(provider, 0, 0, listener, looper);
        }
        return new Task<>(null, null);
    }

    /** No more locations go to callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> removed = listeners.remove(callback);
        if (removed != null) {
            for (LocationListener listener : removed) {
                locationManager.removeUpdates(listener);
            }
        }
        return new Task<>(null, null);
    }

    /** The newest last known location of the enabled providers, or null. */
    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return new Task<>(last, null);
    }
}
