package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a photo attached to a note.
 */
public class PhotoResponse {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("url")
    private String url;


    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
