// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK; the served
// Places no longer has the autocomplete widget): a picked place, by its coordinates.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val latLng: LatLng?) {
    enum class Field { LAT_LNG }
}
