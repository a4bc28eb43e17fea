package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a comment on a note. The author comes as a nested JSON object.
 */
public class CommentNoteResponse {

    @Expose
    @SerializedName("public_id")
    private String publicId;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("hafiz")
    private HafizResponse hafizResponse;


    public String getPublicId() {
        return publicId;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public HafizResponse getHafizResponse() {
        return hafizResponse;
    }
}
