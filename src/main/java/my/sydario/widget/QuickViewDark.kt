/*
 * Draws the dark-styled prayer-time widget with the same flow as the light one, but inflates
 * R.layout.quick_view_dark. It reads the schedule and translations through the top-level
 * loadPrayerTimePref and loadTranslationPref from the same package. The provider callbacks gather
 * ids, and updateAppWidgetDark matches today's entry in the stored list, writes the Hijri header,
 * labels and times, attaches tap handlers and pushes the views. No state is held in the provider,
 * so each redraw reads preferences afresh.
 */
package my.sydario.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import java.text.SimpleDateFormat
import java.util.Date

import my.sydario.R
import my.sydario.Utils.getStringWithResKey
import my.sydario.models.PrayerTime
import my.sydario.screens.SplashActivity

/**
 * Implementation of App Widget functionality.
 */
class QuickViewDark : AppWidgetProvider() {
    /**
     * Only the ids the system asks for are redrawn here, each from the same stored preferences.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidgetDark(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Handles any broadcast, not only updates. After super routes the standard actions, every
     * placed dark widget found by class name is redrawn, so an update action reaches
     * updateAppWidgetDark through onUpdate as well as here.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context.packageName, QuickViewDark::class.java.name)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        for (appWidgetId in appWidgetIds) {
            updateAppWidgetDark(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {}

    override fun onDisabled(context: Context) {}
}

/**
 * Nothing is pushed when no schedule is stored, so the widget keeps its earlier content. When data
 * exists, the views are pushed even if no entry matches today, in which case only the click
 * handlers are set. The !! on prayerTimeResponse throws if the parsed object has no list.
 */
internal fun updateAppWidgetDark(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val packageName = context.packageName
    val views = RemoteViews(packageName, R.layout.quick_view_dark)
    val data = loadPrayerTimePref(context)

    if (data != null) {
        val list = data.prayerTimeResponse
        val currentDate = Date()
        // Both formatters use the device's default locale and time zone. Today's "yyyy-MM-dd" key
        // therefore changes at local midnight, and times print in local 12-hour form.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val dfTime = SimpleDateFormat("hh:mm a")
        val todayDate = df.format(currentDate)
        // The loop does not stop at a match, so a later entry with the same date overwrites values
        // set by an earlier one.
        for (response in list!!) {
            val prayerTime = PrayerTime(response)
            if (prayerTime.date == todayDate) {
                // hijri header data
                // hijriArr index [0] - Year; [1] - Month; [2] - Day
                val hijriArr = prayerTime.hijri.split("-")
                // The month name starts from the resource lookup and is replaced below when
                // translations exist. The Hijri text needs three "-"-separated parts (year, month,
                // day), or the indexing throws.
                var monthName = getStringWithResKey(context, "prayer_month_" + hijriArr[1], R.string.general_empty_string)
                val jsonLang = loadTranslationPref(context)
                // display translation if available
                if (jsonLang != null) {
                    // A key missing from the translation object gives an empty string from
                    // optString, which still replaces the resource value. The hint labels change
                    // only in this branch.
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
                // Only Imsak falls back to "-" for a zero value. Times are epoch milliseconds, so
                // an instant at 18:40 local time prints as "06:40 PM" in an English locale.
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
        // All regions share request code 0 and an equal intent, so they resolve to the same
        // PendingIntent that launches SplashActivity. FLAG_IMMUTABLE stops the widget host from
        // changing the intent that is launched.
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
