/*
 * Holds the config reply's single value, which Gson reads from the JSON key
 * invalid_android_version and leaves null when that key is absent.
 */
package my.sydario.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @Expose
    @SerializedName("invalid_android_version")
    private Integer invalidAndroidVersion;

    public Integer getInvalidAndroidVersion() {
        return invalidAndroidVersion;
    }

    public void setInvalidAndroidVersion(Integer invalidAndroidVersion) {
        this.invalidAndroidVersion = invalidAndroidVersion;
    }
}
