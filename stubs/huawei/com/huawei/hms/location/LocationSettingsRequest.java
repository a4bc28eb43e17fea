// Stand-in for com.huawei.hms.location.LocationSettingsRequest (Huawei HMS, served by no registry
// here): the requests whose settings SettingsClient checks; it checks that location is on at all.
package com.huawei.hms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
