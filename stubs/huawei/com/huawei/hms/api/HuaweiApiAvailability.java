// Stand-in for com.huawei.hms.api.HuaweiApiAvailability (Huawei HMS, served by no registry here):
// this stand-in carries no HMS Core, so it reports the services missing unless a test sets them.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    /** Test hook: what isHuaweiMobileServicesAvailable answers. */
    public static int availability = ConnectionResult.SERVICE_MISSING;

    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return availability;
    }
}
