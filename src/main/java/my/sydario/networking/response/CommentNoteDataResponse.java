/*
 * Carries a paged comments reply as Gson fills it: the page number, the page count and that page's
 * comments, which callers read only through the getters.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of comments on a note.
 */
public class CommentNoteDataResponse {

    @Expose
    @SerializedName("total_pages")
    private Integer totalPages;

    @Expose
    @SerializedName("page")
    private Integer page;

    /**
     * Null, not an empty list, when the reply has no comment_notes key.
     */
    @Expose
    @SerializedName("comment_notes")
    private ArrayList<CommentNoteResponse> commentNoteResponses;


    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getPage() {
        return page;
    }

    public ArrayList<CommentNoteResponse> getCommentNoteResponses() {
        return commentNoteResponses;
    }
}
