/*
 * Requests prayer times for the location stored in UserSettings, building the query from its
 * country, latitude and longitude.
 */
package my.sydario.networking.api

import my.sydario.Constants
import my.sydario.Utils.UserSettings
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.PrayerTimeDataResponse
import retrofit2.Call

object PrayerTimeAPI {
    fun getItems(): Call<PrayerTimeDataResponse> {
        // The settings are read each time getItems is called, so a changed location is used on the
        // next request; each value is appended through its string form.
        val getUrl = Constants.API_URL +
                APIUrls.PrayerTime.getItems +
                "?country=" + UserSettings.userAppCountry +
                "&lat=" + UserSettings.userAppLocationLat +
                "&lng=" + UserSettings.userAppLocationLng
        return APIRequest.instance().create(APIInterface.PrayerTime::class.java).getItems(getUrl)
    }
}
