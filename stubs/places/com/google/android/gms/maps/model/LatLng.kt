// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps, not on this build's class
// path): a latitude and longitude in degrees, written as "lat/lng: (latitude,longitude)".
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double) {
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}
