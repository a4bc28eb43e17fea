// Stand-in for com.huawei.hms.location.LocationRequest (Huawei HMS, served by no registry here): a
// request for location updates; the stand-in client gives every update.
package com.huawei.hms.location;

public class LocationRequest {
}
