// Stand-in for com.huawei.hms.location.LocationResult (Huawei HMS, served by no registry here): a
// location update.
package com.huawei.hms.location;

import android.location.Location;

public class LocationResult {

    private final Location lastLocation;

    public LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
