/*
 * Checks DateTimeUtils' relative-time wording against the app's own string resources. It feeds in
 * UTC timestamps without a zone suffix, set back from now by chosen amounts so each one lands
 * inside a rounding bucket.
 */
package my.sydario.Utils

import my.sydario.AppApplication
import my.sydario.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DateTimeUtilsTest {
    @Test
    fun serverDatesReadAsUtcBecomeRelativeTimesRoundedDown() {
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        // ago(n) is n seconds before the captured now. The format drops milliseconds, and the test
        // keeps running, so the age actually measured comes out slightly above n.
        fun ago(seconds: Long) = DateTimeUtils.formattedDate(utc.format(Date(now - seconds * 1000)))
        val context = AppApplication.context
        // 110 seconds is under two minutes, so rounding down gives the one-minute wording rather
        // than a count.
        assertEquals(context.getString(R.string.time_one_minute_ago), ago(110))
        assertEquals(context.getString(R.string.time_minute_ago, 5L), ago(5 * 60 + 10))
        assertEquals(context.getString(R.string.time_hours_ago, 3L), ago(3 * 3600 + 10))
        assertEquals(context.getString(R.string.time_yesterday), ago(25 * 3600))
        assertEquals(context.getString(R.string.time_day_ago, 3L), ago(3 * 86400 + 10))
        assertEquals(context.getString(R.string.time_last_week), ago(8 * 86400))
        assertEquals(context.getString(R.string.time_last_week_day, 2L), ago(15 * 86400))
        assertEquals(context.getString(R.string.time_last_month), ago(40 * 86400))
        assertEquals(context.getString(R.string.time_last_month_day, 2L), ago(70 * 86400))
        // A timestamp a minute in the future still reads as just now.
        assertEquals(context.getString(R.string.time_just_now), ago(-60))
        assertEquals("", DateTimeUtils.formattedDate("yesterday"))
        val withTime = DateTimeUtils.formattedDateWithTime(utc.format(Date(now - 3 * 86400 * 1000L)))
        // The clock part is the same instant in the device's zone, so the UTC string has to be
        // converted back rather than shown as written.
        assertEquals(context.getString(R.string.time_day_ago_hour, context.getString(R.string.time_day_ago, 3L),
            SimpleDateFormat("h:mm a", Locale.US).format(Date(now - 3 * 86400 * 1000L))), withTime)
    }
}
