/*
 * Holds one user's profile, built either from the values stored in HafizSettings (no-argument
 * constructor) or from a HafizResponse whose nullable fields fall back to an empty string, false
 * or zero. The companion turns an instance into JSON text and back with Gson, so a profile can be
 * kept as a string and rebuilt later.
 */
package my.sydario.models

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.sydario.Utils.HafizSettings
import my.sydario.networking.response.HafizResponse

class Hafiz {
    var username = ""
    var origin = ""
    var living = ""
    var working = ""
    var description = ""
    var verified = false
    var profilePicture = ""
    var noteCount = 0
    var photoCount = 0

    var activitiesString = ""
    var bookmarksString = ""
    var updateFcmToken = false

    /**
     * Reads only the nine profile fields from HafizSettings; activitiesString, bookmarksString and
     * updateFcmToken keep their defaults of empty, empty and false.
     */
    constructor () {
        this.username = HafizSettings.hafizUserName
        this.origin = HafizSettings.hafizOrigin
        this.living = HafizSettings.hafizLiving
        this.working = HafizSettings.hafizWorking
        this.description = HafizSettings.hafizDescription
        this.verified = HafizSettings.verified
        this.profilePicture = HafizSettings.profilePicture
        this.noteCount = HafizSettings.noteCount
        this.photoCount = HafizSettings.photoCount
    }
    constructor (response : HafizResponse) {
        // username is copied with no fallback, unlike every other field in this constructor.
        this.username = response.username
        this.origin = response.origin ?: ""
        this.living = response.living ?: ""
        this.working = response.working ?: ""
        this.description = response.description ?: ""
        this.verified = response.verified ?: false
        this.profilePicture = response.profilePicture ?: ""
        this.noteCount = response.noteCount ?: 0
        this.photoCount = response.photoCount ?: 0
        this.activitiesString = response.activitiesString ?: ""
        this.bookmarksString = response.bookmarksString ?: ""
        this.updateFcmToken = response.updateFcmToken ?: false
    }
    companion object {
        fun toString (hafiz : Hafiz) : String {
            return Gson().toJson(hafiz)
        }
        fun toObject (data : String) : Hafiz {
            // The anonymous TypeToken subclass hands the Hafiz type to Gson for parsing.
            return Gson().fromJson(data, object : TypeToken<Hafiz>() {}.type)
        }
    }
}
