// Stand-in for com.huawei.hms.location.LocationCallback (Huawei HMS, served by no registry here):
// receives the location updates.
package com.huawei.hms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
