/*
 * Renders the home-screen prayer-time widget from JSON saved in the default shared preferences.
 * The provider callbacks collect widget ids and hand each one to updateAppWidget. That function
 * parses the stored schedule through loadPrayerTimePref, finds the entry dated today, and fills
 * the RemoteViews with the zone name, Hijri date and formatted times before pushing them to
 * AppWidgetManager. Optional label translations come from a second preference through
 * loadTranslationPref and replace the resource text. Both loaders are top-level so the dark widget
 * reuses them, and since nothing is kept between calls, each redraw reads and parses both
 * preferences again.
 */
package my.sydario.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Date

import my.sydario.R
import my.sydario.Utils.getStringWithResKey
import my.sydario.Utils.isValid
import my.sydario.models.PrayerTime
import my.sydario.networking.response.PrayerTimeDataResponse
import my.sydario.screens.SplashActivity

import org.json.JSONObject

/**
 * Implementation of App Widget functionality.
 */
class QuickView : AppWidgetProvider() {
    /**
     * The system passes only the ids it wants refreshed, and each one is redrawn on its own from
     * the same stored data.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Runs for every broadcast the provider receives. After super dispatches the standard
     * callbacks, which for an update action includes onUpdate, every instance of this provider is
     * redrawn, so an update broadcast reaches updateAppWidget by both paths.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Ids are looked up by this class name, so only light widgets are refreshed here;
        // QuickViewDark instances are refreshed by their own provider.
        val thisWidget = ComponentName(context.packageName, QuickView::class.java.name)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {}

    override fun onDisabled(context: Context) {

    }
}

/**
 * Both widget styles read these keys through loadPrayerTimePref and loadTranslationPref, so the
 * light and dark widgets always show the same stored data.
 */
private const val PREF_USER_PRAYERTIME = "pref_user_prayertimes"
private const val PREF_USER_PRAYERTIME_DISPLAY_LANG = "pref_user_prayertimes_display_lang"

/**
 * A fresh RemoteViews is built on each call, so any view not set below shows the layout's own
 * default text. If no schedule is stored, the function returns without calling updateAppWidget and
 * the widget keeps what it showed before. Once data exists, prayerTimeResponse must be non-null,
 * because the !! below throws otherwise.
 */
internal fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.quick_view)
    val data = loadPrayerTimePref(context)
    if (data != null) {
        val list = data.prayerTimeResponse
        val currentDate = Date()
        // Neither formatter is given a locale or time zone, so today's key and the shown times
        // follow the device defaults. A stored date must equal the "yyyy-MM-dd" text exactly to be
        // picked.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val dfTime = SimpleDateFormat("hh:mm a")
        val todayDate = df.format(currentDate)
        // The whole list is scanned without breaking. If several entries share today's date, the
        // last one's values are shown. If none match, only the click handlers below are applied
        // before the views are pushed.
        for (response in list!!) {
            val prayerTime = PrayerTime(response)
            if (prayerTime.date == todayDate) {
                // hijri header data
                // hijriArr index [0] - Year; [1] - Month; [2] - Day
                val hijriArr = prayerTime.hijri.split("-")
                var monthName = getStringWithResKey(context, "prayer_month_" + hijriArr[1], R.string.general_empty_string)
                val jsonLang = loadTranslationPref(context)
                // display translation if available
                if (jsonLang != null) {
                    // optString returns an empty string for a missing key, so a translation object
                    // without this month key blanks the month name even when the resource lookup
                    // found one. The seven hint labels are only overwritten inside this branch;
                    // without translations they keep the layout's text.
                    monthName = jsonLang.optString("prayer_month_" + hijriArr[1])
                    // Prayer Text Hint
                    views.setTextViewText(R.id.imsakHint, jsonLang.optString("prayer_time_imsak"))
                    views.setTextViewText(R.id.fajrHint, jsonLang.optString("prayer_time_fajr"))
                    views.setTextViewText(R.id.sunriseHint, jsonLang.optString("prayer_time_sunrise"))
                    views.setTextViewText(R.id.dhuhrHint, jsonLang.optString("prayer_time_dhuhr"))
                    views.setTextViewText(R.id.asrHint, jsonLang.optString("prayer_time_asr"))
                    views.setTextViewText(R.id.maghribHint, jsonLang.optString("prayer_time_maghrib"))
                    views.setTextViewText(R.id.ishaHint, jsonLang.optString("prayer_time_isha"))
                }
                // Set Title
                views.setTextViewText(R.id.zone_name, data.name)
                // Set Text
                views.setTextViewText(R.id.hijriDate, hijriArr[2] +" "+ monthName +" "+ hijriArr[0] + "H ・ ")
                // Times are epoch milliseconds. With "hh:mm a", an instant at 13:05 local time
                // prints as "01:05 PM" in an English locale. Only Imsak has a fallback: a zero
                // value shows "-".
                val timeImsak = if (prayerTime.imsak != 0L) dfTime.format(Date(prayerTime.imsak)) else "-"
                views.setTextViewText(R.id.imsak, timeImsak)
                views.setTextViewText(R.id.fajr, dfTime.format(Date(prayerTime.fajr)))
                views.setTextViewText(R.id.sunrise, dfTime.format(Date(prayerTime.sunrise)))
                views.setTextViewText(R.id.dhuhr, dfTime.format(Date(prayerTime.dhuhr)))
                views.setTextViewText(R.id.asr, dfTime.format(Date(prayerTime.asr)))
                views.setTextViewText(R.id.maghrib, dfTime.format(Date(prayerTime.maghrib)))
                views.setTextViewText(R.id.isha, dfTime.format(Date(prayerTime.isha)))
            }

        }
        // Set On click Intent
        views.setOnClickPendingIntent(
            R.id.imsakLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        // Every region uses request code 0 and an equal intent, so the system resolves them all to
        // one PendingIntent and each tap opens SplashActivity. Newer Android releases require a
        // mutability flag, which FLAG_IMMUTABLE supplies.
        views.setOnClickPendingIntent(
            R.id.fajrLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.sunriseLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.dhuhrLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.asrLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.maghribLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.ishaLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.appwidgetLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.sydarioLayout,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, SplashActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        // Push the views to the widget manager
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

}

/**
 * Returns null when the key is absent or the stored text fails isValid. Otherwise Gson builds the
 * object, and malformed JSON throws instead of yielding null. The anonymous TypeToken subclass
 * captures the full target type for Gson.
 */
fun loadPrayerTimePref(context: Context): PrayerTimeDataResponse? {
    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    val json = sharedPrefs.getString(PREF_USER_PRAYERTIME,"")
    if (json != null && json.isValid()) {
        val itemType = object: TypeToken<PrayerTimeDataResponse>() {}.type
        return Gson().fromJson<PrayerTimeDataResponse>(json, itemType)
    }
    return null
}

// Load the user's prayer time display translation
fun loadTranslationPref(context: Context): JSONObject? {
    // Uses the same empty-string default and isValid gate as loadPrayerTimePref. JSONObject throws
    // JSONException on malformed text, and the object is parsed again on every call.
    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    val json = sharedPrefs.getString(PREF_USER_PRAYERTIME_DISPLAY_LANG,"")
    if (json != null && json.isValid()) {
        return JSONObject(json)
    }
    return null

}
