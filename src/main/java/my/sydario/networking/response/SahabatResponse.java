/*
 * Carries the six text fields of one card. Gson sets each from its snake_case key, and callers
 * read it only through a getter.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one sahabat card.
 */
public class SahabatResponse {

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("explain_page_url")
    private String explainPageUrl;

    @Expose
    @SerializedName("redirect_page_url")
    private String redirectPageUrl;

    /**
     * Kept as the raw string from the reply, with no parsing here.
     */
    @Expose
    @SerializedName("tab_bar_color")
    private String tabBarColor;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getExplainPageUrl() {
        return explainPageUrl;
    }

    public String getRedirectPageUrl() {
        return redirectPageUrl;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }
}
