package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one feed item. The note is set only when type is "note".
 */
public class FeedResponse {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("note")
    private NoteResponse noteResponse;


    public String getType() {
        return type;
    }

    public NoteResponse getNoteResponse() {
        return noteResponse;
    }
}
