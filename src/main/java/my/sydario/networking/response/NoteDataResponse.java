/*
 * Holds a paged notes reply as Gson reads it. page and total_pages are boxed Integers, so either
 * is null when its key is absent.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of notes.
 */
public class NoteDataResponse {

    @Expose
    @SerializedName("total_pages")
    private Integer totalPages;

    @Expose
    @SerializedName("page")
    private Integer page;

    /**
     * Null, rather than an empty list, when notes is absent.
     */
    @Expose
    @SerializedName("notes")
    private ArrayList<NoteResponse> noteResponse;


    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getPage() {
        return page;
    }

    public ArrayList<NoteResponse> getNoteResponse() {
        return noteResponse;
    }
}
