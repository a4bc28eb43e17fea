/*
 * Builds the feed request for one page of five items and returns the unexecuted Call from the Feed
 * service proxy.
 */
package my.sydario.networking.api

import my.sydario.Constants
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.FeedDataResponse
import retrofit2.Call

object FeedAPI {
    fun getItems(page: Int): Call<FeedDataResponse> {
        val getUrl = Constants.API_URL + APIUrls.Feed.getItems + "?page=" + page + "&count=" + 5
        return APIRequest.instance().create(APIInterface.Feed::class.java).getItems(getUrl)
    }
}
