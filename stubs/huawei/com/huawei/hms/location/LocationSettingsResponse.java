// Stand-in for com.huawei.hms.location.LocationSettingsResponse (Huawei HMS, served by no registry
// here): a passed location settings check.
package com.huawei.hms.location;

public class LocationSettingsResponse {
}
