/*
 * Fills the prayer-time cache through PrayerTimeAPI for a location in Malaysia. It then checks
 * that both widget providers, one with the light layout and one with the dark, show that day's
 * Fajr and Isha times and start SplashActivity on a tap. The default time zone is swapped for the
 * test and put back in finally, so later tests keep the zone they started with.
 */
package my.sydario.widget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import my.sydario.R
import my.sydario.Utils.PrayerTimeUtils
import my.sydario.Utils.UserSettings
import my.sydario.models.PrayerTime
import my.sydario.networking.api.PrayerTimeAPI
import my.sydario.screens.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** Job 6: both app widgets show today's times from the cache, and a tap opens SplashActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuickViewTest {

    @Test
    fun updateFillsTodaysTimesFromTheCacheAndATapOpensSplash() {
        val zone = TimeZone.getDefault()
        // The test's idea of today and the widget's formatted times both use the default zone, so
        // fixing it to the location's zone makes them agree with the API's dates.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"))
        try {
            UserSettings.userAppCountry = "MY"
            UserSettings.userAppLocationLat = "3.1467845"
            UserSettings.userAppLocationLng = "101.6897892"
            PrayerTimeUtils.processData(PrayerTimeAPI.getItems().execute().body()!!)
            // single() fails when the response lacks today's date or holds it twice.
            val today = PrayerTimeUtils.getData!!.prayerTimeResponse.map { PrayerTime(it) }
                .single { it.date == SimpleDateFormat("yyyy-MM-dd").format(Date()) }

            val app = RuntimeEnvironment.getApplication()
            val manager = shadowOf(AppWidgetManager.getInstance(app))
            // Each pair is a provider and its layout, and both get the same checks.
            for ((provider, layout) in listOf(QuickView::class.java to R.layout.quick_view, QuickViewDark::class.java to R.layout.quick_view_dark)) {
                val view = manager.getViewFor(manager.createWidget(provider, layout))
                // The expected text is 12-hour time with AM/PM, so a Fajr at 5:58 in the morning
                // reads 05:58 AM.
                assertEquals(SimpleDateFormat("hh:mm a").format(Date(today.fajr)), view.findViewById<TextView>(R.id.fajr).text.toString())
                assertEquals(SimpleDateFormat("hh:mm a").format(Date(today.isha)), view.findViewById<TextView>(R.id.isha).text.toString())
                view.findViewById<android.view.View>(R.id.ishaLayout).performClick()
                // Reading the started activity consumes it, so the second provider's check sees
                // only its own tap.
                assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
