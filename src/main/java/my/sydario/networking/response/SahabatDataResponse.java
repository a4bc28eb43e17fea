/*
 * Holds one paged reply of sahabat cards as Gson reads it, with the page number and page count
 * beside the cards.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the sahabat list.
 */
public class SahabatDataResponse {

    @Expose
    @SerializedName("total_pages")
    private Integer totalPages;

    @Expose
    @SerializedName("page")
    private Integer page;

    /**
     * Each element is parsed by SahabatResponse's field names, and the list is null if sahabats is
     * absent.
     */
    @Expose
    @SerializedName("sahabats")
    private ArrayList<SahabatResponse> sahabatResponses;


    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getPage() {
        return page;
    }

    public ArrayList<SahabatResponse> getSahabatResponses() {
        return sahabatResponses;
    }
}
