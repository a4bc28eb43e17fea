/*
 * Tests the prayer-time header on MainActivity's Home page: the country taken from the default
 * time zone, locations from HMS or the place picker, and cached times with their countdown. Each
 * test changes the default TimeZone and the UserSettings location fields, and those values outlive
 * the test. So @Before clears the stored location and sets Malay, and @After restores the time
 * zone and marks HMS as missing again. The cache helpers write times through
 * PrayerTimeUtils.processData before the activity starts.
 */
package my.sydario.screens.main.home

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.huawei.hms.api.ConnectionResult
import com.huawei.hms.api.HuaweiApiAvailability
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.PrayerTimeUtils
import my.sydario.Utils.UserSettings
import my.sydario.await
import my.sydario.freshEventBus
import my.sydario.events.AppEvents
import my.sydario.networking.response.PrayerTimeDataResponse
import my.sydario.screens.MainActivity
import my.sydario.settle
import my.sydario.shot
import my.sydario.account.failing
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Job 5: location and prayer times on the Home header, and the rules under them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
class PrayerTimesTest {
    /**
     * JUnit makes a new instance for each test, so this holds the zone that each test started
     * with, which restore puts back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun noStoredLocation() {
        freshEventBus()
        UserSettings.userAppLocationLat = ""
        UserSettings.userAppLocationLng = ""
        UserSettings.userAppLocationEnabled = false
        UserSettings.userDefaultLanguageSet = true
        // With "ms", the countdown text uses the words asserted below, such as "lagi", "jam" and
        // "minit".
        UserSettings.userAppLanguage = "ms"
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        // The availability field is set directly on HuaweiApiAvailability, so leaving it at
        // SUCCESS would send later tests down the HMS path.
        HuaweiApiAvailability.availability = ConnectionResult.SERVICE_MISSING
    }

    private fun text(main: Activity, id: Int) = main.findViewById<TextView>(id).text.toString()

    // HMS is marked available with a GPS fix in Singapore, then the location toggle is tapped.
    private fun tapLocationWithAnHmsFix(main: Activity): LocationManager {
        HuaweiApiAvailability.availability = ConnectionResult.SUCCESS
        val manager = main.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // This fix appears later as "(1.2900, 103.8500)", with both values formatted to four
        // decimals.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.29; longitude = 103.85; time = System.currentTimeMillis() }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        main.findViewById<android.view.View>(R.id.enableLocationButton).performClick()
        return manager
    }

    @Test
    fun timeZoneCountryGivesServerTimesWithCountdownAndHmsLocationRefetches() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The location name comes from the answer for the time zone's country, so it is polled.
        assertTrue(await(20) { text(main, R.id.prayerLocation).startsWith("Singapore") })
        // No GPS fix is set yet, so this latitude comes from the country answer.
        assertEquals("1.3894849", UserSettings.userAppLocationLat)
        val names = listOf("imsak", "fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha").map {
            main.getString(main.resources.getIdentifier("prayer_time_$it", "string", main.packageName)) }
        // The current prayer depends on when the test runs, so any of the seven names is accepted.
        assertTrue(text(main, R.id.currentPrayerName) in names)
        assertTrue(text(main, R.id.toNextPrayerTime).endsWith("lagi"))
        shot(main, "prayer-times")

        // HMS location (the stand-in reads Android's LocationManager) once permission is granted
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tapLocationWithAnHmsFix(main)
        assertTrue(await(20) { text(main, R.id.prayerLocation) == "Singapore (1.2900, 103.8500)" })
        assertTrue(UserSettings.userAppLocationEnabled)

        // the toggle turns automatic location off again
        main.findViewById<android.view.View>(R.id.enableLocationButton).performClick()
        // A second tap on the same button turns automatic location off.
        assertFalse(UserSettings.userAppLocationEnabled)
    }

    @Test
    fun manualRowNeedsGmsAndAPickedPlaceIsStoredWithAutomaticLocationOff() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        assertTrue(await(20) { text(main, R.id.prayerLocation).startsWith("Malaysia") })
        // no Play services here: the row's request is dropped, as the app does without GMS
        main.findViewById<android.view.View>(R.id.locationLayout).performClick()
        settle()
        // With no Play services, tapping the row starts no activity for result.
        assertNull(shadowOf(main).nextStartedActivityForResult)

        // the picker's answer, as the place picker gives it
        val picker = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, listOf(Place.Field.LAT_LNG)).setCountry("MY").build(main)
        // The picker is started here so that receiveResult has a matching request to answer.
        main.startActivityForResult(picker, Constants.AUTOCOMPLETE_REQUEST_CODE)
        // This is set true first, so the assert below shows that picking a place turns automatic
        // location off.
        UserSettings.userAppLocationEnabled = true
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra(Autocomplete.EXTRA_LATITUDE, 5.4).putExtra(Autocomplete.EXTRA_LONGITUDE, 100.3))
        // The picked coordinates are stored as the strings "5.4" and "100.3".
        assertEquals("5.4", UserSettings.userAppLocationLat)
        assertEquals("100.3", UserSettings.userAppLocationLng)
        assertFalse(UserSettings.userAppLocationEnabled)
        assertTrue(await(20) { text(main, R.id.prayerLocation) == "Malaysia (5.4000, 100.3000)" })
    }

    /** Times named "Old" are cached, no location is stored, and the phone is in [zone]. */
    private fun cachedOldTimes(zone: String) {
        UserSettings.userAppLocationLat = "1.0"
        // This caches an entry named Old with an empty prayer_times list.
        PrayerTimeUtils.processData(Gson().fromJson("""{"name":"Old","prayer_times":[]}""", PrayerTimeDataResponse::class.java))
        UserSettings.userAppLocationLat = ""
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
    }

    @Test
    fun unsupportedCountryClearsTheCachedTimes() {
        cachedOldTimes("Asia/Tokyo")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // With the zone set to Tokyo, the country is JP. The cached data becomes null and the
        // toolbar shows its default title.
        assertTrue(await(20) { PrayerTimeUtils.getData == null })
        assertEquals("JP", UserSettings.userAppCountry)
        assertEquals(main.getString(R.string.main_toolbar_title), text(main, R.id.toolbarTitle))
    }

    @Test
    fun anErrorPageThatIsNotJsonKeepsTheCachedTimes() {
        cachedOldTimes("Asia/Kuala_Lumpur")
        failing("prayer_time") {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
            // the widgets are refreshed at the start and again once the answer is taken
            assertTrue(await(20) { shadowOf(main.application).broadcastIntents.count { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE } == 4 })
        }
        // The Old data cached before launch is still held after the fetch inside the failing
        // block.
        assertEquals("Old", PrayerTimeUtils.getData!!.name)
    }

    @Test
    fun locationAskedForIsFetchedOnceGrantedAndItsUpdatesEndWithTheScreen() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = controller.get()
        assertTrue(await(20) { text(main, R.id.prayerLocation).startsWith("Singapore") })
        val manager = tapLocationWithAnHmsFix(main)
        // Tapping without permission asks for it under the location request code.
        assertEquals(Constants.PERMISSION_REQUEST_CODE_LOCATION, shadowOf(main).lastRequestedPermission.requestCode)
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location alone is granted and coarse is denied. That is enough for the fix to be
        // read and shown.
        main.onRequestPermissionsResult(Constants.PERMISSION_REQUEST_CODE_LOCATION,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(await(20) { text(main, R.id.prayerLocation) == "Singapore (1.2900, 103.8500)" })

        // asking again replaces the updates, and the screen's end removes them
        val updates = shadowOf(manager).locationUpdateListeners.size
        EventBus.getDefault().post(AppEvents.EnableLocationClicked())
        assertEquals(updates, shadowOf(manager).locationUpdateListeners.size)
        controller.pause().stop().destroy()
        // Destroying the activity removes every location listener.
        assertTrue(shadowOf(manager).locationUpdateListeners.isEmpty())
    }

    @Test
    fun homeWithoutItsViewLetsTheCountdownAndItsEventsPassAndDrawsAgainWhenBack() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        assertTrue(await(20) { text(main, R.id.prayerLocation).startsWith("Malaysia") })
        val home = main.fragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Detaching destroys Home's view while the fragment itself stays.
        main.fragmentManager.beginTransaction().detach(home).commitNow()
        // Two seconds of countdown ticks pass while Home has no view.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Each of these events reaches Home while it has no view. If a handler threw, EventBus
        // would log "Could not dispatch", which the last assert checks for.
        for (event in listOf(AppEvents.PrayerTimeUpdated(), AppEvents.LoggedOut(), AppEvents.NoteAdded(), AppEvents.UpdateCurrentData()))
            EventBus.getDefault().post(event)
        settle()
        // Reattaching makes a new view, and the header must be drawn on it again.
        main.fragmentManager.beginTransaction().attach(home).commitNow()
        assertTrue(await(20) { text(main, R.id.prayerLocation).startsWith("Malaysia") && text(main, R.id.toNextPrayerTime).endsWith("lagi") })
        // no handler failed (EventBus catches and logs what one throws)
        assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.msg.startsWith("Could not dispatch") })
    }

    @Test
    fun currentPrayerIsTheLatestPassedOneAndAfterIshaTheCountdownRunsToTomorrowsImsak() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"))
        // Times are held in seconds, and entry multiplies them by 1000 to format the date.
        val now = System.currentTimeMillis() / 1000
        val day = SimpleDateFormat("yyyy-MM-dd")
        // Each entry gets its date from its own seconds and seven times in the order imsak, fajr,
        // sunrise, dhuhr, asr, maghrib, isha.
        fun entry(date: Long, vararg times: Long) = mapOf("date" to day.format(Date(date * 1000)), "hijri" to "1447-06-25",
            "imsak" to times[0], "fajr" to times[1], "sunrise" to times[2], "dhuhr" to times[3], "asr" to times[4], "maghrib" to times[5], "isha" to times[6])
        fun cache(vararg entries: Map<String, Any>) {
            // Both coordinates are stored before processData, as cachedOldTimes also does with its
            // latitude.
            UserSettings.userAppLocationLat = "3.1467845"
            UserSettings.userAppLocationLng = "101.6897892"
            PrayerTimeUtils.processData(Gson().fromJson(Gson().toJson(mapOf("name" to "Here", "prayer_times" to entries)), PrayerTimeDataResponse::class.java))
        }
        // dhuhr passed an hour ago, asr is in 2 hours
        cache(entry(now, now - 5 * 3600, now - 4 * 3600, now - 3 * 3600, now - 3600, now + 7230, now + 9 * 3600, now + 10 * 3600))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        settle()
        assertEquals(main.getString(R.string.prayer_time_dhuhr), text(main, R.id.currentPrayerName))
        assertTrue(text(main, R.id.toNextPrayerTime).startsWith("2 jam 0 minit"))

        // every time of today passed: isha is current, counting down to tomorrow's imsak
        val tomorrow = now + 86400
        // All of today's times are in the past. Tomorrow's imsak at now + 3 h + 100 s lies 3 h 1
        // min 40 s ahead, giving "3 jam 1 minit". Tomorrow's zero times are never reached, and the
        // third entry keeps tomorrow from being the last one held.
        cache(entry(now, now - 9000, now - 8000, now - 7000, now - 6000, now - 5000, now - 4000, now - 3000),
            entry(tomorrow, now + 3 * 3600 + 100, now + 4 * 3600, 0, 0, 0, 0, 0), entry(tomorrow + 86400, 1, 1, 1, 1, 1, 1, 1))
        // Posting PrayerTimeUpdated makes the header read the new cache without restarting the
        // activity.
        EventBus.getDefault().post(AppEvents.PrayerTimeUpdated())
        settle()
        assertEquals(main.getString(R.string.prayer_time_isha), text(main, R.id.currentPrayerName))
        assertTrue(text(main, R.id.toNextPrayerTime).startsWith("3 jam 1 minit"))

        // the same when tomorrow's entry is the last one held
        cache(entry(now, now - 9000, now - 8000, now - 7000, now - 6000, now - 5000, now - 4000, now - 3000),
            entry(tomorrow, now + 3 * 3600 + 100, now + 4 * 3600, 0, 0, 0, 0, 0))
        EventBus.getDefault().post(AppEvents.PrayerTimeUpdated())
        settle()
        assertTrue(text(main, R.id.toNextPrayerTime).startsWith("3 jam 1 minit"))
    }
}
