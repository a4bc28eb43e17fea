// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Google Places SDK; the served
// Places no longer has the autocomplete widget, and the place service can't be had here): the picker
// is asked for with an ACTION_PICK_PLACE intent (EXTRA_COUNTRY: the country to search in), which
// nothing here answers; the answer carries the chosen place's coordinates in EXTRA_LATITUDE and
// EXTRA_LONGITUDE.
package com.google.android.libraries.places.widget

import android.content.Context
import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {
    const val ACTION_PICK_PLACE = "com.google.android.libraries.places.PICK_PLACE"
    const val EXTRA_COUNTRY = "country"
    const val EXTRA_LATITUDE = "latitude"
    const val EXTRA_LONGITUDE = "longitude"

    /** The place in an answer, with no coordinates when it has none. */
    @JvmStatic
    fun getPlaceFromIntent(intent: Intent) = Place(
        if (intent.hasExtra(EXTRA_LATITUDE) && intent.hasExtra(EXTRA_LONGITUDE))
            LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0.0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0))
        else null)

    /** Only coordinates are given, whatever the mode and fields. */
    class IntentBuilder(mode: AutocompleteActivityMode, fields: List<Place.Field>) {
        private var country: String? = null

        fun setCountry(country: String?): IntentBuilder {
            this.country = country
            return this
        }

        fun build(context: Context): Intent = Intent(ACTION_PICK_PLACE).putExtra(EXTRA_COUNTRY, country)
    }
}
