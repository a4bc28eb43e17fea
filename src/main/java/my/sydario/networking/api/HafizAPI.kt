/*
 * Wraps the account endpoints: reading a profile, signing in or up, resetting a password, editing
 * profile fields and uploading a profile photo. Each method joins Constants.API_URL with an
 * APIUrls.Hafiz path and sends a field map or a multipart part through the Hafiz service proxy.
 * Methods that return a Call leave execution to the caller. The three update helpers instead
 * enqueue a request to the shared edit endpoint at once and ignore the result, with each one
 * sending its own small set of keys.
 */
package my.sydario.networking.api

import java.io.File
import my.sydario.Constants
import my.sydario.networking.APIInterface
import my.sydario.networking.APIUrls
import my.sydario.networking.response.HafizDataResponse
import my.sydario.networking.response.HafizResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object HafizAPI {
    fun show(username: String) : Call<HafizResponse> {
        // The username is the final path segment, followed by a slash.
        val getUrl = Constants.API_URL + APIUrls.Hafiz.show + username + "/"
        return APIRequest.instance().create(APIInterface.Hafiz::class.java).show(getUrl)
    }

    fun login(username: String, password: String) : Call<HafizDataResponse> {
        val params = HashMap<String, Any>()
        params["username"] = username
        params["password"] = password

        val getUrl = Constants.API_URL + APIUrls.Hafiz.login
        return APIRequest.instance().create(APIInterface.Hafiz::class.java).login(getUrl, params)
    }

    fun register(username: String, email: String, password: String) : Call<HafizDataResponse> {
        val params = HashMap<String, Any>()
        params["username"] = username
        params["email"] = email
        params["password"] = password

        val getUrl = Constants.API_URL + APIUrls.Hafiz.register
        return APIRequest.instance().create(APIInterface.Hafiz::class.java).register(getUrl, params)
    }

    fun resetPassword(email: String) : Call<Void> {
        val params = HashMap<String, Any>()
        params["email"] = email

        val getUrl = Constants.API_URL + APIUrls.Hafiz.resetPassword
        return APIRequest.instance().create(APIInterface.Hafiz::class.java).resetPassword(getUrl, params)
    }

    /**
     * The caller builds the whole field map; the update helpers below send their requests to this
     * same edit URL, but each uses a fixed map with one or two keys.
     */
    fun edit(params: HashMap<String, Any>) : Call<HafizDataResponse> {
        val getUrl = Constants.API_URL + APIUrls.Hafiz.edit
        return APIRequest.instance().create(APIInterface.Hafiz::class.java).edit(getUrl, params)
    }

    /**
     * Sends the bookmarks, already serialised as a string, under bookmarks_string; the request is
     * enqueued and forgotten, so no failure reaches any caller.
     */
    fun updateBookmarks(json: String) {
        val params = HashMap<String, Any>()
        params["bookmarks_string"] = json

        val getUrl = Constants.API_URL + APIUrls.Hafiz.edit
        APIRequest.instance().create(APIInterface.Hafiz::class.java).edit(getUrl, params).enqueue(object :
            Callback<HafizDataResponse> {
            override fun onResponse(call: Call<HafizDataResponse>, response: Response<HafizDataResponse>) {
                // Ignore
            }

            override fun onFailure(call: Call<HafizDataResponse>, t: Throwable) {
                // Ignore
            }
        })
    }

    /**
     * Follows the same pattern as updateBookmarks, but the body holds only the activities_string
     * key.
     */
    fun updateActivities(json: String) {
        val params = HashMap<String, Any>()
        params["activities_string"] = json

        val getUrl = Constants.API_URL + APIUrls.Hafiz.edit
        APIRequest.instance().create(APIInterface.Hafiz::class.java).edit(getUrl, params).enqueue(object :
            Callback<HafizDataResponse> {
            override fun onResponse(call: Call<HafizDataResponse>, response: Response<HafizDataResponse>) {
                // Ignore
            }

            override fun onFailure(call: Call<HafizDataResponse>, t: Throwable) {
                // Ignore
            }
        })
    }

    /**
     * Sends the device name and FCM token through the profile edit endpoint, not through the
     * device registration in ConfigAPI; the outcome is ignored.
     */
    fun updateFcmToken(deviceName: String, token: String) {
        val params = HashMap<String, Any>()
        params["device_name"] = deviceName
        params["fcm_token"] = token

        val getUrl = Constants.API_URL + APIUrls.Hafiz.edit
        APIRequest.instance().create(APIInterface.Hafiz::class.java).edit(getUrl, params).enqueue(object :
            Callback<HafizDataResponse> {
            override fun onResponse(call: Call<HafizDataResponse>, response: Response<HafizDataResponse>) {
                // Ignore
            }

            override fun onFailure(call: Call<HafizDataResponse>, t: Throwable) {
                // Ignore
            }
        })
    }

    fun editProfilePhoto(file: File) : Call<HafizDataResponse> {
        val filePart = MultipartBody.Part.createFormData("profile_picture", file.name, RequestBody.create(MediaType.parse("image/*"), file))

        val getUrl = Constants.API_URL + APIUrls.Hafiz.editProfilePhoto
        return APIRequest.instance().create(APIInterface.Hafiz::class.java).editProfilePhoto(getUrl, filePart)
    }
}
