package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a login, register or profile edit reply: the token and the hafiz profile.
 */
public class HafizDataResponse {

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("hafiz")
    private HafizResponse hafizResponse;


    public String getToken() {
        return token;
    }

    public HafizResponse getHafizResponse() {
        return hafizResponse;
    }
}
