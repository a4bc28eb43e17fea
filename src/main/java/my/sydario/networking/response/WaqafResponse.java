package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a promo code.
 */
public class WaqafResponse {

    @Expose
    @SerializedName("code")
    private String code;


    public String getCode() {
        return code;
    }
}
