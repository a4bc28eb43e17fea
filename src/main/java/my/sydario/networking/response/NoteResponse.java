/*
 * Holds one note as Gson parses it, with flat fields for the note itself and three nested parts:
 * the author as a HafizResponse under hafiz, the verse as a VerseResponse under verse, and a list
 * of PhotoResponse under photos. Gson fills the nested objects with the same key-matching rules as
 * the top level. The accessors only get and set fields, so any missing key leaves its field null,
 * including the photo list.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NoteResponse {

    @Expose
    @SerializedName("public_id")
    private String publicId;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("privacy")
    private String privacy;


    /**
     * date is kept as the raw JSON text, and nothing here parses it into a date type.
     */
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;

    @Expose
    @SerializedName("reported")
    private Boolean reported;

    @Expose
    @SerializedName("hafiz")
    private HafizResponse hafizResponse;

    @Expose
    @SerializedName("verse")
    private VerseResponse verseResponse;


    /**
     * Declared as ArrayList, so Gson builds an ArrayList for the JSON array, and the getter hands
     * out that same list rather than a copy.
     */
    @Expose
    @SerializedName("photos")
    private ArrayList<PhotoResponse> photosResponse;

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public HafizResponse getHafizResponse() {
        return hafizResponse;
    }

    public void setHafizResponse(HafizResponse hafizResponse) {
        this.hafizResponse = hafizResponse;
    }

    public VerseResponse getVerseResponse() {
        return verseResponse;
    }

    public void setVerseResponse(VerseResponse verseResponse) {
        this.verseResponse = verseResponse;
    }

    public ArrayList<PhotoResponse> getPhotosResponse() {
        return photosResponse;
    }

    public void setPhotosResponse(ArrayList<PhotoResponse> photosResponse) {
        this.photosResponse = photosResponse;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Boolean getReported() {
        return reported;
    }

    public void setReported(Boolean reported) {
        this.reported = reported;
    }
}
