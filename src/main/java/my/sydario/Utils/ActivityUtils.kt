package my.sydario.Utils

import androidx.preference.PreferenceManager

import my.sydario.AppApplication
import my.sydario.models.Activity

import org.json.JSONArray
import org.json.JSONException

/**
 * Keeps the user's reading activities, as the server sends them in activities_string, in the
 * default preferences.
 */
object ActivityUtils {

    private const val PREF_USER_ACTIVITIES = "pref_user_activities"

    /**
     * Null when nothing is stored or the stored JSON fails to parse.
     */
    val getActivities: ArrayList<Activity>?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.context)
            val content = prefs.getString(PREF_USER_ACTIVITIES, "")
            if (!content.isValid()) return null
            return try {
                val jsonArray = JSONArray(content)
                ArrayList(List(jsonArray.length()) { Activity(jsonArray.getJSONObject(it)) })
            } catch (e: JSONException) {
                null
            }
        }

    fun processActivities(activitiesContent: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.context)
        prefs.edit().putString(PREF_USER_ACTIVITIES, activitiesContent).apply()
    }

    fun clearActivities() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.context)
        prefs.edit().remove(PREF_USER_ACTIVITIES).apply()
    }
}
