package my.sydario.Utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TimeZoneUtilsTest {
    @Test
    fun countryComesFromTheTimeZoneAndFallsBackToMalaysia() {
        assertEquals("ID", TimeZoneUtils.getCountryCode("Asia/Jakarta"))
        assertEquals("SG", TimeZoneUtils.getCountryCode("Asia/Singapore"))
        assertEquals("MY", TimeZoneUtils.getCountryCode("Mars/Olympus_Mons"))
    }
}
