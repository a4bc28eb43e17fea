/*
 * Holds one day's prayer times from a Gson-parsed reply: date and hijri as strings and seven times
 * as Long values under the keys imsak through isha. No conversion or checks are done, and the
 * accessors only store and return fields.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrayerTimeResponse {

    /**
     * date is kept as sent, and nothing here relates it to the seven time values.
     */
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("hijri")
    private String hijri;

    /**
     * The time fields are boxed Long, so a key that is missing or null in the JSON leaves null,
     * and unboxing that to long would throw a NullPointerException.
     */
    @Expose
    @SerializedName("imsak")
    private Long imsak;

    @Expose
    @SerializedName("fajr")
    private Long fajr;

    @Expose
    @SerializedName("sunrise")
    private Long sunrise;

    @Expose
    @SerializedName("dhuhr")
    private Long dhuhr;

    @Expose
    @SerializedName("asr")
    private Long asr;

    @Expose
    @SerializedName("maghrib")
    private Long maghrib;

    @Expose
    @SerializedName("isha")
    private Long isha;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHijri() {
        return hijri;
    }

    public void setHijri(String hijri) {
        this.hijri = hijri;
    }

    public Long getImsak() {
        return imsak;
    }

    public void setImsak(Long imsak) {
        this.imsak = imsak;
    }

    public Long getFajr() {
        return fajr;
    }

    public void setFajr(Long fajr) {
        this.fajr = fajr;
    }

    public Long getSunrise() {
        return sunrise;
    }

    public void setSunrise(Long sunrise) {
        this.sunrise = sunrise;
    }

    public Long getDhuhr() {
        return dhuhr;
    }

    public void setDhuhr(Long dhuhr) {
        this.dhuhr = dhuhr;
    }

    public Long getAsr() {
        return asr;
    }

    public void setAsr(Long asr) {
        this.asr = asr;
    }

    public Long getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(Long maghrib) {
        this.maghrib = maghrib;
    }

    public Long getIsha() {
        return isha;
    }

    public void setIsha(Long isha) {
        this.isha = isha;
    }
}
