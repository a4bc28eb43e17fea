/*
 * Carries one paged feed reply. Gson sets the three fields from the JSON keys, and callers read
 * them only through getters, as there are no setters.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of the feed.
 */
public class FeedDataResponse {

    @Expose
    @SerializedName("total_pages")
    private Integer totalPages;

    @Expose
    @SerializedName("page")
    private Integer page;

    /**
     * Null when the reply has no feeds key.
     */
    @Expose
    @SerializedName("feeds")
    private ArrayList<FeedResponse> feedResponse;


    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getPage() {
        return page;
    }

    public ArrayList<FeedResponse> getFeedResponse() {
        return feedResponse;
    }
}
