/*
 * Describes a bookmark that points at a verse and its page. It is built either from a Verse, with
 * its title and description taken from string resources, or from stored JSON. getJSONObject()
 * writes the same nine fields under the snake_case keys that the JSON constructor reads, so the
 * two round-trip.
 */
package my.sydario.models

import my.sydario.R
import my.sydario.Utils.capitalizeWords
import my.sydario.Utils.isValid
import org.json.JSONObject
import java.util.Date

class Bookmark {
    var id: String = ""
    var verseId: Int = 0
    var pageNumber: Int = 0
    var bookmarkAt: Long = 0
    var title: String = ""
    var description: String = ""
    var type: String = ""
    var isRecent: Boolean = false
    var isLock: Boolean = false

    /**
     * activity is android.app.Activity, written in full because my.sydario.models.Activity shares
     * this package.
     */
    constructor(
        verse: Verse,
        type: String,
        isRecent: Boolean = false,
        isLock: Boolean = false,
        id: String = "",
        activity: android.app.Activity
    ) {
        // Title choice: an id that passes isValid wins. Otherwise an unlocked VERSE or PAGE
        // bookmark gets the daily title, and any other bookmark keeps bookmark_title. The
        // description uses the same format and arguments in every branch.
        this.id = id
        this.verseId = verse.id
        this.pageNumber = verse.pageNumber
        // Creation time in epoch milliseconds.
        this.bookmarkAt = Date().time
        this.title = activity.getString(R.string.bookmark_title)
        // When verse.surah is null, its id and name reach the format as null.
        this.description = activity.getString(
            R.string.bookmark_description,
            verse.surah?.id,
            verse.surah?.nameDisplay,
            verse.number,
            verse.juzNumber,
            verse.pageNumber
        )
        this.type = type
        this.isRecent = isRecent
        this.isLock = isLock

        if (id.isValid()) {
            // Example: the id "last_read" becomes "last read" before capitalizeWords.
            this.title = this.id.replace("_", " ").capitalizeWords()
            this.description = activity.getString(
                R.string.bookmark_description,
                verse.surah?.id,
                verse.surah?.nameDisplay,
                verse.number,
                verse.juzNumber,
                verse.pageNumber
            )
        } else if (!isLock) {
            // jika type nya daily
            if (type == BookmarkType.VERSE || type == BookmarkType.PAGE) {
                this.title = activity.getString(R.string.bookmark_title_daily)
                this.description = activity.getString(
                    R.string.bookmark_description,
                    verse.surah?.id,
                    verse.surah?.nameDisplay,
                    verse.number,
                    verse.juzNumber,
                    verse.pageNumber
                )
            }
        }
    }

    /**
     * Missing keys fall back to the opt defaults: an empty string, 0 or false.
     */
    constructor(json: JSONObject) {
        this.id = json.optString("id")
        this.verseId = json.optInt("verse_id")
        this.pageNumber = json.optInt("page_number")
        this.bookmarkAt = json.optLong("bookmark_at")
        this.title = json.optString("title")
        this.description = json.optString("description")
        this.type = json.optString("type")
        this.isRecent = json.optBoolean("is_recent")
        this.isLock = json.optBoolean("is_lock")
    }

    fun getJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("id", this.id)
        json.put("verse_id", this.verseId)
        json.put("page_number", this.pageNumber)
        json.put("bookmark_at", this.bookmarkAt)
        json.put("title", this.title)
        json.put("description", this.description)
        json.put("type", this.type)
        json.put("is_recent", this.isRecent)
        json.put("is_lock", this.isLock)
        return json
    }
}
