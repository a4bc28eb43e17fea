/*
 * Looks up and deletes waqaf records using a device uuid. getWaqaf returns a Call for the caller
 * to run, with android fixed as the type in the query. deleteWaqaf enqueues its request at once
 * and ignores both success and failure.
 */
package my.sydario.networking.api

import my.sydario.Constants
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.WaqafResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object WaqafAPI {
    fun getWaqaf(uuid: String) : Call<WaqafResponse> {
        val getUrl = Constants.API_URL + APIUrls.Waqaf.getWaqaf + "?type=android&uuid=" + uuid
        return APIRequest.instance().create(APIInterface.Waqaf::class.java).getWaqaf(getUrl)
    }

    fun deleteWaqaf(uuid: String) {
        // Here the uuid is the last path segment, while getWaqaf sends it as a query parameter.
        val getUrl = Constants.API_URL + APIUrls.Waqaf.deleteWaqaf + uuid + "/"
        APIRequest.instance().create(APIInterface.Waqaf::class.java).deleteWaqaf(getUrl).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Ignore
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // Ignore
            }
        })
    }
}
