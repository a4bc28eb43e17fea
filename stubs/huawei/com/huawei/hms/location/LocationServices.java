// Stand-in for com.huawei.hms.location.LocationServices (Huawei HMS, served by no registry here): the
// location clients, which hand on to Android's LocationManager.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
