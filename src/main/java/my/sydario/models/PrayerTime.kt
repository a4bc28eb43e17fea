/*
 * Copies a PrayerTimeResponse, keeping date and hijri as given and scaling each of the seven times
 * by 1000.
 */
package my.sydario.models

import my.sydario.networking.response.PrayerTimeResponse

class PrayerTime (response : PrayerTimeResponse) {
    var date    : String
    var hijri   : String
    var imsak   : Long
    var fajr    : Long
    var sunrise : Long
    var dhuhr   : Long
    var asr     : Long
    var maghrib : Long
    var isha    : Long

    init {
        this.date    = response.date
        this.hijri   = response.hijri
        // The 1000L operand makes the product a Long, so 1700000000 becomes 1700000000000 without
        // Int overflow.
        this.imsak   = response.imsak * 1000L
        this.fajr    = response.fajr * 1000L
        this.sunrise = response.sunrise * 1000L
        this.dhuhr   = response.dhuhr * 1000L
        this.asr     = response.asr * 1000L
        this.maghrib = response.maghrib * 1000L
        this.isha    = response.isha * 1000L
    }
}
