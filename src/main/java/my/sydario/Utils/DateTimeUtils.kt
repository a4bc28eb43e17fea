package my.sydario.Utils

import android.text.format.DateUtils
import my.sydario.AppApplication
import my.sydario.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtils {

    /**
     * Converts date string to formatted date string.<br></br>
     * Usage: 1 minute ago, 1 hour ago, 1 day ago, 1 week ago, 1 month ago, date
     *
     * @param date date in string format 'yyyy-MM-dd'T'HH:mm:ss'
     * @return formatted date string
     */
    fun formattedDate(date: String): String {
        return formatDate(date, false)
    }

    /**
     * Converts date string to formatted date time string.<br></br>
     * Usage: 1 minute ago, 1 hour ago, 1 day ago, 1 week ago, 1 month ago, date time
     *
     * @param date date in string format 'yyyy-MM-dd'T'HH:mm:ss'
     * @return formatted date time string
     */
    fun formattedDateWithTime(date: String): String {
        return formatDate(date, true)
    }

    /**
     * Parse date string to appropriate format
     *
     * @param date         date in string format
     * @param withTime whether or not include time in result string
     * @return formatted date string
     */
    private fun formatDate(date: String, withTime: Boolean): String {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // input has no offset, so it is read as UTC. Locale.US keeps parsing independent of the
        // device locale.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        var javaDate: Date? = null
        try {
            javaDate = simpleDateFormat.parse(date)
        } catch (e: ParseException) {
            // an unparsable date gives an empty string
        }

        // A failed parse leaves javaDate null, which yields an empty string.
        return javaDateToTimeSpan(javaDate, withTime)
    }

    /**
     * Method to convert java date to time span such as 1 second ago, 10 minutes ago, etc
     *
     * @param javaDate the java date to convert
     */
    fun javaDateToTimeSpan(javaDate: Date?, withTime: Boolean): String {
        // A null date returns an empty string rather than a time span.
        if (javaDate == null) {
            return ""
        }

        val pastMillis = javaDate.time
        val nowMillis = System.currentTimeMillis()
        // The clock time uses the device's default time zone and English AM/PM markers, such as
        // "3:05 PM".
        val simpleDateFormat = SimpleDateFormat("h:mm a", Locale.US)
        val time = simpleDateFormat.format(javaDate)

        // A date later than now gives a negative difference, which falls into the "just now"
        // branch.
        var differenceMillis = nowMillis - pastMillis
        // Integer division truncates, so every step below rounds down. 119 seconds becomes 1
        // minute. 90,000 seconds becomes 1500 minutes, then 25 hours, then 1 day, shown as
        // yesterday.
        differenceMillis /= 1000 // convert to second

        // These act as divisors and cut-offs: 60 seconds per minute, 60 minutes per hour, 24 hours
        // per day and 7 days per week.
        val SECOND = 60
        val MINUTE = 60
        val HOUR = 24
        val DAY = 7

        if (differenceMillis < SECOND) {
            // show as seconds ago
            if (differenceMillis <= 0) {
                return AppApplication.context.getString(R.string.time_just_now)
            } else if (differenceMillis <= 1) {
                return AppApplication.context.getString(R.string.time_one_second_ago)
            } else {
                // Only 2 to 59 seconds reach this line, and the count is passed as the format
                // argument. Exactly 1 second uses its own string.
                return AppApplication.context.getString(R.string.time_second_ago, differenceMillis)
            }
        } else {
            differenceMillis /= SECOND.toLong() // convert to minute
            if (differenceMillis < MINUTE) {
                // show as minutes ago
                if (differenceMillis <= 1) {
                    return AppApplication.context.getString(R.string.time_one_minute_ago)
                } else {
                    return AppApplication.context.getString(R.string.time_minute_ago, differenceMillis)
                }
            } else {
                differenceMillis /= MINUTE.toLong() // convert to hour
                if (differenceMillis < HOUR) {
                    // show as hours ago
                    if (differenceMillis <= 1) {
                        return AppApplication.context.getString(R.string.time_hours_ago, differenceMillis)
                    } else {
                        return AppApplication.context.getString(R.string.time_hours_ago, differenceMillis)
                    }
                } else {
                    differenceMillis /= HOUR.toLong() // convert to day
                    // Here the value runs from 1 to 6. A value of 1 covers 24 to 47 hours elapsed.
                    if (differenceMillis < DAY) {
                        // show as day(s) ago
                        if (differenceMillis <= 1) {
                            if (withTime) {
                                return AppApplication.context.getString(R.string.time_yesterday_hour, time)
                            } else {
                                return AppApplication.context.getString(R.string.time_yesterday)
                            }
                        } else {
                            var result = AppApplication.context.getString(R.string.time_day_ago, differenceMillis)
                            if (withTime) {
                                // The day-count text is nested inside this format, so the resource
                                // takes two arguments: that text and the clock time.
                                result = AppApplication.context.getString(R.string.time_day_ago_hour, result, time)
                            }
                            return result
                        }
                    } else {
                        differenceMillis /= DAY.toLong() // convert to week
                        // After dividing by 7, 7 to 13 days gives 1 week ("last week"), and 14 to
                        // 27 days gives 2 or 3 weeks.
                        if (differenceMillis < 4) {
                            // show as week(s) ago
                            if (differenceMillis <= 1) {
                                if (withTime) {
                                    return AppApplication.context.getString(R.string.time_last_week_hour, time)
                                } else {
                                    return AppApplication.context.getString(R.string.time_last_week)
                                }
                            } else {
                                var result = AppApplication.context.getString(R.string.time_last_week_day, differenceMillis)
                                if (withTime) {
                                    result = AppApplication.context.getString(R.string.time_last_week_day_time, result, time)
                                }
                                return result
                            }
                        } else {
                            differenceMillis = differenceMillis * DAY / 30 // convert to month
                            if (differenceMillis < 12) {
                                // show as month(s) ago
                                if (differenceMillis <= 1) {
                                    if (withTime) {
                                        return AppApplication.context.getString(R.string.time_last_month_hour, time)
                                    } else {
                                        return AppApplication.context.getString(R.string.time_last_month)
                                    }
                                } else {
                                    var result = AppApplication.context.getString(R.string.time_last_month_day, differenceMillis)
                                    if (withTime) {
                                        result = AppApplication.context.getString(R.string.time_last_month_day_time, result, time)
                                    }
                                    return result
                                }
                            } else {
                                // show the date with abbreviated names
                                var format = DateUtils.formatDateTime(AppApplication.context, pastMillis, DateUtils.FORMAT_ABBREV_ALL)
                                if (withTime) {
                                    format = AppApplication.context.getString(R.string.time_date_time, format, time)
                                }
                                return format
                            }
                        }
                    }
                }
            }
        }
    }

}
