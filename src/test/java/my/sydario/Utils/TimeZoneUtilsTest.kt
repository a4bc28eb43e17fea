/*
 * Checks that the country code is taken from the time zone ID, and that an unknown zone gives MY.
 */
package my.sydario.Utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeZoneUtilsTest {
    @Test
    fun countryComesFromTheTimeZoneAndFallsBackToMalaysia() {
        assertEquals("ID", TimeZoneUtils.getCountryCode("Asia/Jakarta"))
        assertEquals("SG", TimeZoneUtils.getCountryCode("Asia/Singapore"))
        assertEquals("MY", TimeZoneUtils.getCountryCode("Mars/Olympus_Mons"))
    }
}
