/*
 * Fetches the configuration for an app build and registers the device for push messages. show
 * returns a Call for the caller to run. registerDevice enqueues its request at once and discards
 * both the response and any failure, so the caller gets no sign of the outcome.
 */
package my.sydario.networking.api

import my.sydario.Constants
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.ConfigResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ConfigAPI {
    fun show(buildNo: Int) : Call<ConfigResponse> {
        val getUrl = Constants.API_URL + APIUrls.Config.getDetails + "?build_no=" + buildNo
        return APIRequest.instance().create(APIInterface.Config::class.java).getConfig(getUrl)
    }

    /**
     * The type is always the literal android, and it is sent with the device name, device uuid,
     * build number and FCM token; nothing is returned.
     */
    fun registerDevice(deviceName: String, deviceUuid: String, buildNo: Int, token: String) {
        val params = HashMap<String, Any>()
        params["type"] = "android"
        params["device_field_1"] = deviceName
        params["device_field_2"] = deviceUuid
        params["app_build_no"] = buildNo
        params["fcm_token"] = token

        val getUrl = Constants.API_URL + APIUrls.Config.registerDevice
        APIRequest.instance().create(APIInterface.Config::class.java).registerDevice(getUrl, params).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Ignore
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // Ignore
            }
        })
    }
}
