/*
 * Caches a prayer-time API response in the default shared preferences and decides whether a new
 * fetch is needed. processData serializes the response with Gson and then writes a history record
 * holding the fetch time and the current location from UserSettings. dataExisted reads that record
 * back and is true only when the stored coordinates equal the current ones and the stored time
 * falls on today's calendar day. getData turns the cached JSON back into a response or yields
 * null. clearData removes the response and the history, so the next dataExisted check is false,
 * while updatePrayerTimeDisplayText keeps localized labels under a separate key that clearData
 * leaves in place.
 */
package my.sydario.Utils

import android.app.Activity

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Date

import my.sydario.AppApplication
import my.sydario.R
import my.sydario.networking.response.PrayerTimeDataResponse

import org.json.JSONException
import org.json.JSONObject

object PrayerTimeUtils {

    /**
     * Key for the Gson JSON of the whole PrayerTimeDataResponse.
     */
    private const val PREF_USER_PRAYERTIME = "pref_user_prayertimes"
    /**
     * Key for the JSON map of localized prayer and month labels.
     */
    private const val PREF_USER_PRAYERTIME_DISPLAY_LANG = "pref_user_prayertimes_display_lang"

    // This is the preference used to decide whether we should fetch new
    // Prayer Time's data from API for the day
    private const val PREF_USER_PRAYERTIME_HISTORY = "pref_user_prayertimes_history"


    /*
     * Get Data from SharedPreference
     */
    @Throws(JSONException::class)
    private fun getSavedData(): PrayerTimeDataResponse? {

        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(
            AppApplication.getContext()
        )

        // An absent key yields the empty-string default instead of null.
        val spPrayerTime = defaultPreference.getString(
            PREF_USER_PRAYERTIME, ""
        )

        // If isValid rejects the stored string, return null without trying to parse it.
        if (spPrayerTime == null || !spPrayerTime.isValid()) {
            return null
        }

        // The anonymous TypeToken subclass captures the full response type for Gson.
        val responseType = object : TypeToken<PrayerTimeDataResponse>() {

        }.type

        return Gson().fromJson(spPrayerTime, responseType)
    }

    /*
     * Process the data received from API
     */
    fun processData(prayerTimeDataResponse: PrayerTimeDataResponse) {
        try {

            // Serialized with Gson so that getSavedData can read it back with the same type.
            val newPrayerTimes = Gson().toJson(prayerTimeDataResponse)

            val defaultPreference = PreferenceManager.getDefaultSharedPreferences(
                AppApplication.getContext()
            )

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getData in the same process sees the new value.
            defaultPreference.edit().putString(
                PREF_USER_PRAYERTIME, newPrayerTimes
            ).apply()

            // Must follow the store so that the history stamps this fetch's time and location,
            // making dataExisted true for the rest of the day.
            saveFetchedDataHistory()


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /*
     * Get data back from SharedPreference
     */
    val getData: PrayerTimeDataResponse?
        get() {
            var data: PrayerTimeDataResponse? = null
            // A JSONException is printed and the result stays null, so callers see it as no cached
            // data.
            try {
                data = getSavedData()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return data
        }


    /**
     * Determine whether App needs to fetch a new Prayer Time Data from API
     *
     */

    // whether user should fetch new prayer time or not?
    // compare current date with latest latest record
    val dataExisted: Boolean
        get() {

            // Stays false for missing history, a changed location, a different day or a
            // JSONException.
            var dataExisted = false

            try {

                val defaultPreference = PreferenceManager.getDefaultSharedPreferences(
                    AppApplication.getContext()
                )

                val spPrayerHistory = defaultPreference.getString(
                    PREF_USER_PRAYERTIME_HISTORY, ""
                )


                if (spPrayerHistory != null && spPrayerHistory.isValid()) {

                    // A malformed history string throws JSONException here, which is caught below
                    // and leaves the result false.
                    val jsonObject = JSONObject(spPrayerHistory)

                    /**
                     * The stored data counts as existing only when the stored
                     * coordinates match the current location and the stored
                     * date is today.
                     */


                    val spLat = jsonObject.optString("lat")
                    // Both values come back as strings, so a change to either coordinate makes the
                    // cached data count as missing.
                    val spLon = jsonObject.optString("lng")

                    val lat = UserSettings.userAppLocationLat
                    val lon = UserSettings.userAppLocationLng

                    if (spLat == lat && spLon == lon) {
                        /**
                         * We comparing the latest date stored in the fetch history
                         * and today date
                         */
                        val spTime = jsonObject.optString("date")

                        // The stored value is the epoch milliseconds written by
                        // saveFetchedDataHistory.
                        val spDate = Date(spTime.toLong())
                        val nowDate = Date()

                        val calendarStored = Calendar.getInstance()
                        val calendarToday = Calendar.getInstance()

                        calendarStored.time = spDate
                        calendarToday.time = nowDate

                        // Day-of-year and year are both compared in the default time zone, so day
                        // 40 of one year and day 40 of the next differ, and a fetch at 23:59
                        // checked at 00:01 counts as a new day.
                        val sameDay = calendarStored[Calendar.DAY_OF_YEAR] == calendarToday[Calendar.DAY_OF_YEAR] &&
                                calendarStored[Calendar.YEAR] == calendarToday[Calendar.YEAR]

                        if (sameDay) {
                            // already fetched today for this location
                            dataExisted = true
                        }

                    }
                } else {
                    // no records, need to fetch data
                    dataExisted = false
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return dataExisted
        }


    /**
     * Save the latest DateTime the data fetched
     */
    private fun saveFetchedDataHistory() {

        try {
            val jsonObject = JSONObject()

            // Epoch milliseconds, parsed back with toLong in dataExisted.
            jsonObject.put("date", Date().time)
            // The location is stored so that dataExisted can detect a move since the last fetch.
            jsonObject.put("lat", UserSettings.userAppLocationLat)
            jsonObject.put("lng", UserSettings.userAppLocationLng)

            val defaultPreference = PreferenceManager.getDefaultSharedPreferences(
                AppApplication.getContext()
            )

            defaultPreference.edit().putString(
                PREF_USER_PRAYERTIME_HISTORY, jsonObject.toString()
            ).apply()


        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }


    /**
     * Labels are resolved through the activity's resources, so they follow its current language,
     * and each JSON key matches its string resource name.
     */
    fun updatePrayerTimeDisplayText(activity: Activity) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("prayer_time_imsak", activity.getString(R.string.prayer_time_imsak))
            jsonObject.put("prayer_time_fajr", activity.getString(R.string.prayer_time_fajr))
            jsonObject.put("prayer_time_sunrise", activity.getString(R.string.prayer_time_sunrise))
            jsonObject.put("prayer_time_dhuhr", activity.getString(R.string.prayer_time_dhuhr))
            jsonObject.put("prayer_time_asr", activity.getString(R.string.prayer_time_asr))
            jsonObject.put("prayer_time_maghrib", activity.getString(R.string.prayer_time_maghrib))
            jsonObject.put("prayer_time_isha", activity.getString(R.string.prayer_time_isha))

            jsonObject.put("prayer_month_01", activity.getString(R.string.prayer_month_01))
            jsonObject.put("prayer_month_02", activity.getString(R.string.prayer_month_02))
            jsonObject.put("prayer_month_03", activity.getString(R.string.prayer_month_03))
            jsonObject.put("prayer_month_04", activity.getString(R.string.prayer_month_04))
            jsonObject.put("prayer_month_05", activity.getString(R.string.prayer_month_05))
            jsonObject.put("prayer_month_06", activity.getString(R.string.prayer_month_06))
            jsonObject.put("prayer_month_07", activity.getString(R.string.prayer_month_07))
            jsonObject.put("prayer_month_08", activity.getString(R.string.prayer_month_08))
            jsonObject.put("prayer_month_09", activity.getString(R.string.prayer_month_09))
            jsonObject.put("prayer_month_10", activity.getString(R.string.prayer_month_10))
            jsonObject.put("prayer_month_11", activity.getString(R.string.prayer_month_11))
            jsonObject.put("prayer_month_12", activity.getString(R.string.prayer_month_12))


            val defaultPreference = PreferenceManager.getDefaultSharedPreferences(
                AppApplication.getContext()
            )

            // Replaces the whole previous label set in one write.
            defaultPreference.edit().putString(
                PREF_USER_PRAYERTIME_DISPLAY_LANG, jsonObject.toString()
            ).apply()


        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * Removes only the response and the fetch history; the display labels remain.
     */
    fun clearData() {

        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(
            AppApplication.getContext()
        )

        defaultPreference.edit().remove(
            PREF_USER_PRAYERTIME
        ).apply()

        // A second editor with its own apply, so each key's removal is committed on its own.
        defaultPreference.edit().remove(
            PREF_USER_PRAYERTIME_HISTORY
        ).apply()

    }
}
