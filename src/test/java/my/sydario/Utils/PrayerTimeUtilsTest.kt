/*
 * Checks that cached prayer times count as present only while the stored coordinates match those
 * in place when the data was cached, and that clearing the cache drops the data itself.
 */
package my.sydario.Utils

import com.google.gson.Gson
import my.sydario.networking.response.PrayerTimeDataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrayerTimeUtilsTest {
    @Test
    fun cachedTimesCountForTodayAtTheSameCoordinatesOnlyAndClearDropsThem() {
        UserSettings.userAppLocationLat = "3.1"
        UserSettings.userAppLocationLng = "101.6"
        assertFalse(PrayerTimeUtils.dataExisted)
        PrayerTimeUtils.processData(Gson().fromJson("""{"name":"Here","prayer_times":[{"date":"2026-01-01","fajr":1}]}""", PrayerTimeDataResponse::class.java))
        assertTrue(PrayerTimeUtils.dataExisted)
        assertEquals("Here", PrayerTimeUtils.getData!!.name)

        // Moving the longitude by 0.1 is enough to make the cache count as stale.
        UserSettings.userAppLocationLng = "101.7"
        assertFalse(PrayerTimeUtils.dataExisted)
        // The coordinates are restored first, so the false below comes from clearData and not from
        // the mismatch.
        UserSettings.userAppLocationLng = "101.6"
        PrayerTimeUtils.clearData()
        assertFalse(PrayerTimeUtils.dataExisted)
        assertNull(PrayerTimeUtils.getData)
    }
}
