package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the prayer times of a place: its name and one entry per day.
 */
public class PrayerTimeDataResponse {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("prayer_times")
    private ArrayList<PrayerTimeResponse> prayerTimeResponse;


    public String getName() {
        return name;
    }

    public ArrayList<PrayerTimeResponse> getPrayerTimeResponse() {
        return prayerTimeResponse;
    }
}
