/*
 * Returns an unexecuted Call for the sahabat list; the URL has no query parameters, so no paging
 * is requested here.
 */
package my.sydario.networking.api

import my.sydario.Constants
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.SahabatDataResponse
import retrofit2.Call

object SahabatAPI {
    fun getSahabats() : Call<SahabatDataResponse> {
        val getUrl = Constants.API_URL + APIUrls.Sahabat.getSahabats
        return APIRequest.instance().create(APIInterface.Sahabat::class.java).getSahabats(getUrl)
    }
}
