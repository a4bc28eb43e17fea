/*
 * Keeps the signed-in account's token, profile fields, counters and note privacy choice in one
 * private SharedPreferences file, with each value exposed as a property whose getter reads one key
 * and whose setter writes it with apply(). updateHafiz copies a whole Hafiz model into the profile
 * keys in one call. logOut clears bookmarks, activities and then every key in this file.
 * isAnonymousUser is worked out from the stored token each time it is read, so it follows any
 * change to the token.
 */
package my.sydario.Utils

import android.content.Context
import android.content.SharedPreferences

import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.models.Hafiz
import my.sydario.models.NotePrivacyType

object HafizSettings {
    /**
     * Opened once, when the object is first used, so AppApplication.context must already be set by
     * then.
     */
    private val sharedPref: SharedPreferences = AppApplication.context.getSharedPreferences(Constants.HAFIZ_SETTINGS_PREFS, Context.MODE_PRIVATE)

    /**
     * Each string getter falls back to "" when the key is absent, so the !! cannot throw on a
     * missing key. After apply() the new value is visible to the next read at once, even though
     * the disk write finishes later.
     */
    var hafizToken: String
        get() = sharedPref.getString("hafiz_token", "")!!
        set(token) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_token", token)
            editor.apply()
        }

    var profilePicture: String
        get() = sharedPref.getString("hafiz_profile_picture", "")!!
        set(profilePicture) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_profile_picture", profilePicture)
            editor.apply()
        }

    var hafizUserName: String
        get() = sharedPref.getString("hafiz_username", "")!!
        set(name) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_username", name)
            editor.apply()
        }

    var hafizOrigin: String
        get() = sharedPref.getString("hafiz_origin", "")!!
        set(origin) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_origin", origin)
            editor.apply()
        }

    var hafizLiving: String
        get() = sharedPref.getString("hafiz_living", "")!!
        set(living) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_living", living)
            editor.apply()
        }

    var hafizWorking: String
        get() = sharedPref.getString("hafiz_working", "")!!
        set(working) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_working", working)
            editor.apply()
        }

    var hafizDescription: String
        get() = sharedPref.getString("hafiz_description", "")!!
        set(description) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_description", description)
            editor.apply()
        }

    /**
     * The Boolean and Int properties default to false and 0 when never stored or after logOut.
     */
    var verified: Boolean
        get() = sharedPref.getBoolean("hafiz_acc_verified", false)
        set(verified) {
            val editor = sharedPref.edit()
            editor.putBoolean("hafiz_acc_verified", verified)
            editor.apply()
        }

    var noteCount: Int
        get() = sharedPref.getInt("hafiz_note_count", 0)
        set(noteCount) {
            val editor = sharedPref.edit()
            editor.putInt("hafiz_note_count", noteCount)
            editor.apply()
        }

    var photoCount: Int
        get() = sharedPref.getInt("hafiz_photo_count", 0)
        set(photoCount) {
            val editor = sharedPref.edit()
            editor.putInt("hafiz_photo_count", photoCount)
            editor.apply()
        }

    /**
     * Each assignment runs its own edit and apply. The token and the note privacy are not touched
     * here and keep their stored values.
     */
    fun updateHafiz(hafiz: Hafiz) {
        profilePicture = hafiz.profilePicture
        hafizUserName = hafiz.username
        hafizOrigin = hafiz.origin
        hafizLiving = hafiz.living
        hafizWorking = hafiz.working
        hafizDescription = hafiz.description
        verified = hafiz.verified
        noteCount = hafiz.noteCount
        photoCount = hafiz.photoCount
    }

    /**
     * Before any choice is stored, and after logOut, this reads as NotePrivacyType.PRIVATE.
     */
    var hafizNotePrivacy: String
        get() {
            return sharedPref.getString("hafiz_note_privacy", NotePrivacyType.PRIVATE)!!
        }
        set(privacy) {
            val editor = sharedPref.edit()
            editor.putString("hafiz_note_privacy", privacy)
            editor.apply()
        }

    /**
     * clear() removes every key in this file, including the token and the privacy choice, so later
     * reads get the getter defaults above.
     */
    fun logOut() {
        BookmarkUtils.clearBookmarks()
        ActivityUtils.clearActivities()
        sharedPref.edit().clear().apply()
    }

    /**
     * Not cached: every read re-checks the current stored token.
     */
    val isAnonymousUser: Boolean
        get() = !this.hafizToken.isValid()

}
