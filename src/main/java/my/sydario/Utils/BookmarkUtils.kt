/*
 * Keeps the user's bookmarks as one JSON array string under a single default-SharedPreferences
 * key, alongside three comma-led index strings in UserSettings for verse ids, page numbers and
 * bookmark ids. saveBookmark and removeBookmark read the array, edit the list, trim or extend the
 * index strings with entry, then write the array back. For non-anonymous users they also send the
 * same JSON to HafizAPI.updateBookmarks. processBookmarks rebuilds the verse and page indexes, and
 * the id index from valid ids, from a given JSON array and stores it. clearBookmarks empties the
 * indexes and drops the key.
 */
package my.sydario.Utils

import android.app.Activity
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import my.sydario.AppApplication
import my.sydario.models.Bookmark
import my.sydario.models.Verse
import my.sydario.networking.api.HafizAPI

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object BookmarkUtils {

    private const val MAX_BOOKMARKS = 7
    private const val PREF_USER_BOOKMARKS = "pref_user_bookmarks"

    /**
     * The new bookmark goes to index 0, so the list is newest first, and unlocked bookmarks with
     * the same id are removed before it is added, while locked ones stay. If the stored array
     * fails to parse, the verse and page fields set above are kept, but the list, the indexes and
     * the stored JSON stay as they were.
     */
    fun saveBookmark(verse: Verse, type: String, id: String = "", activity: Activity) {

        UserSettings.selectedPageType = 99
        UserSettings.bookmarkedAyat = verse.id
        UserSettings.bookmarkedPage = verse.pageNumber

        // These are local copies, written back only after the list edit succeeds, so a
        // JSONException leaves the index strings untouched.
        var bookmarkedAyats = UserSettings.bookmarkedAyats
        var bookmarkedPages = UserSettings.bookmarkedPages

        CurrentData.updateVerse(verse)
        AnalyticUtils.bookmark(verse)

        val bookmark = Bookmark(verse, type, false, false, id, activity)
        var bookmarks: ArrayList<Bookmark>? = ArrayList<Bookmark>()
        try {
            if (readBookmarks() != null) {
                bookmarks = readBookmarks()
                bookmarks?.let { it ->
                    // Walked from the end, so removeAt never moves an entry that is still to be
                    // checked.
                    for (index in it.size - 1 downTo 0) {
                        if (it[index].id == id && !it[index].isLock) {
                            // The stored lists look like ",12,34", so the leading comma is
                            // part of each entry, which ends at the next comma or the end.
                            // replaceFirst drops only one match, so another bookmark on the
                            // same verse or page keeps its own entry.
                            bookmarkedAyats = bookmarkedAyats.replaceFirst(entry(it[index].verseId), "")
                            bookmarkedPages = bookmarkedPages.replaceFirst(entry(it[index].pageNumber), "")
                            it.removeAt(index)
                        }
                    }
                    it.add(0, bookmark)
                } ?: throw NullPointerException()
            } else {
                bookmarks?.add(0, bookmark)
            }
            // With bookmarkedAyats ",5,9", saving verse 12 over an unlocked bookmark with the same
            // id on verse 5 gives ",9,12".
            UserSettings.bookmarkedAyats = bookmarkedAyats + "," + verse.id
            UserSettings.bookmarkedPages = bookmarkedPages + "," + verse.pageNumber

            //save bookmarks
            val jsonArray = JSONArray()
            bookmarks?.let {
                for (index in 0 until it.size) {
                    // Entries whose getJSONObject gives null are left out, so they vanish from the
                    // stored array after this save.
                    val bookmarkJSON = it[index].getJSONObject()
                    bookmarkJSON?.let {
                        jsonArray.put(bookmarkJSON)
                    }
                }
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.getContext())
            val content = jsonArray.toString()
            // The server gets the same string that is stored locally, and apply writes the
            // preference asynchronously.
            if (!HafizSettings.isAnonymousUser) {
                HafizAPI.updateBookmarks(content)
            }
            prefs.edit().putString(PREF_USER_BOOKMARKS, content).apply()

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * split keeps the empty piece before the leading comma, so ",a,b" gives three pieces and the
     * count is 7 - 3 = 4.
     */
    val leftCount: Int get() {
        val bookmarkedIds = UserSettings.bookmarkedIds
        val bookmarkedArray = bookmarkedIds.split(",")
        return MAX_BOOKMARKS - bookmarkedArray.size
    }

    /**
     * Returns false and shows a warning toast when the name is already a whole entry. Otherwise it
     * appends ",name" and returns true. Only the id index changes here, and the stored array is
     * untouched.
     */
    fun addBookmarkId(bookmarkId: String): Boolean {
        val bookmarkedIds = UserSettings.bookmarkedIds
        val bookmarkedArray = bookmarkedIds.split(",")

        for (aBookmarkArray in bookmarkedArray) {
            if (bookmarkId == aBookmarkArray) {
                Utils.showWarningToastWithStatus("Tanda baca dengan nama ini telah wujud")
                return false
            }
        }

        UserSettings.bookmarkedIds = UserSettings.bookmarkedIds + "," + bookmarkId
        return true
    }

    /**
     * Matches on bookmarkAt, so every stored bookmark with that value is removed, and for each
     * match the entries of bookmarkDelete, not of the matched one, are cut from the indexes. When
     * nothing is stored or parsing fails, nothing changes. Otherwise the list is written back and
     * synced even if nothing matched.
     */
    fun removeBookmark(bookmarkDelete: Bookmark) {
        val bookmarks = getBookmarks()
        if (bookmarks != null && bookmarks.size != 0) {
            // Walked from the end, so removeAt never moves an entry that is still to be checked.
            for (index in bookmarks.size - 1 downTo 0) {
                if (bookmarks[index].bookmarkAt == bookmarkDelete.bookmarkAt) {
                    bookmarks.removeAt(index)
                    if (bookmarkDelete.id.isValid()) {
                        // Ids are removed with replace, which removes every occurrence. Verses
                        // and pages use replaceFirst, because several bookmarks may share
                        // them. Each matches a whole entry, never the start of a longer one.
                        UserSettings.bookmarkedIds = UserSettings.bookmarkedIds.replace(entry(bookmarkDelete.id), "")
                    }
                    UserSettings.bookmarkedAyats = UserSettings.bookmarkedAyats.replaceFirst(entry(bookmarkDelete.verseId), "")
                    UserSettings.bookmarkedPages = UserSettings.bookmarkedPages.replaceFirst(entry(bookmarkDelete.pageNumber), "")
                }
            }

            //save and sync bookmarks
            val jsonArray = JSONArray()
            bookmarks?.let {
                for (index in 0 until it.size) {
                    val bookmarkJSON = it[index].getJSONObject()
                    bookmarkJSON?.let {
                        jsonArray.put(bookmarkJSON)
                    }
                }
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.getContext())
            val content = jsonArray.toString()

            if (!HafizSettings.isAnonymousUser) {
                HafizAPI.updateBookmarks(content)
            }

            prefs.edit()
                .putString(PREF_USER_BOOKMARKS, jsonArray.toString())
                .apply()
        }
    }

    /** One whole entry of a list like ",12,34": its leading comma and value, up to the next comma or the end. */
    private fun entry(value: Any) = Regex("," + Regex.escape(value.toString()) + "(?=,|$)")

    /**
     * An empty stored array gives an empty list, not null.
     */
    fun getBookmarks(): ArrayList<Bookmark>? {
        try {
            return readBookmarks()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null when the key is absent or holds an empty string. Throws JSONException on
     * malformed text or a non-object element, which getBookmarks turns into null.
     */
    @Throws(JSONException::class)
    private fun readBookmarks(): ArrayList<Bookmark>? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.getContext())
        val bookmarkedContent = prefs.getString(PREF_USER_BOOKMARKS, "")
        if (bookmarkedContent != null && bookmarkedContent.isNotEmpty()) {
            val bookmarks = ArrayList<Bookmark>()
            val bookmarkedArray = JSONArray(bookmarkedContent)
            for (index in 0 until bookmarkedArray.length()) {
                val jsonObject = bookmarkedArray.getJSONObject(index)
                val bookmark = Bookmark(jsonObject)
                bookmarks.add(bookmark)
            }
            return bookmarks
        }
        return null
    }

    /**
     * The indexes are cleared before parsing, so if the content is not a valid JSON array they
     * stay empty while the previously stored array is kept. Nothing is sent to HafizAPI here.
     */
    fun processBookmarks(bookmarkedContent: String) {
        UserSettings.bookmarkedAyats = ""
        UserSettings.bookmarkedPages = ""
        UserSettings.bookmarkedIds = ""
        try {
            val bookmarkedArray = JSONArray(bookmarkedContent)
            for (index in 0 until bookmarkedArray.length()) {
                val jsonObject = bookmarkedArray.getJSONObject(index)
                val bookmark = Bookmark(jsonObject)
                UserSettings.bookmarkedAyats = UserSettings.bookmarkedAyats + "," + bookmark.verseId
                UserSettings.bookmarkedPages = UserSettings.bookmarkedPages + "," + bookmark.pageNumber
                if (bookmark.id.isValid()) {
                    UserSettings.bookmarkedIds = UserSettings.bookmarkedIds + "," + bookmark.id
                }
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.getContext())
            prefs.edit().putString(PREF_USER_BOOKMARKS, bookmarkedArray.toString()).apply()
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    fun clearBookmarks() {
        UserSettings.bookmarkedAyats = ""
        UserSettings.bookmarkedPages = ""
        UserSettings.bookmarkedIds = ""
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.getContext())
        val bookmark = prefs.getString(PREF_USER_BOOKMARKS, "")
        if (bookmark != null && !HafizSettings.isAnonymousUser) {
            HafizAPI.updateBookmarks(bookmark)
        }
        // Once the key is gone, readBookmarks returns null, so the next saveBookmark starts a
        // fresh list.
        prefs.edit().remove(PREF_USER_BOOKMARKS).apply()
    }
}
