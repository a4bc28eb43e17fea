/*
 * Keeps the reader's position, bookmarks, counters, display, language and location choices in one
 * private SharedPreferences file. Each one is a typed property whose getter reads a fixed key with
 * a default, and whose setter writes that key back. The singleton opens the file the first time it
 * is used, so AppApplication.getContext() must already return a usable context by then. Every
 * setter uses apply(), so the next getter sees the new value at once, while the disk write
 * finishes in the background and reports no failure.
 */
package my.sydario.Utils

import android.content.Context

import my.sydario.AppApplication
import my.sydario.Constants

object UserSettings {

    /**
     * This is built once, when the object is first referenced, and every property shares it. So
     * all keys live in one file and each must stay distinct.
     */
    private val sharedPref = AppApplication.getContext().getSharedPreferences(
        Constants.USER_SETTINGS_PREFS, Context.MODE_PRIVATE)

    /**
     * Verse, page and surah positions return 1 until saved. Each key must keep being written as an
     * Int, because getInt on a key that holds another type throws ClassCastException.
     */
    var bookmarkedAyat: Int get() {
        return sharedPref.getInt("user_bookmarked_ayat", 1)
    }

    set(verseId) {
        with (sharedPref.edit()) {
            putInt("user_bookmarked_ayat", verseId)
            apply()
        }
    }

    var bookmarkedPage: Int get() {
        return sharedPref.getInt("user_bookmarked_page", 1)
    }

    set(page) {
        with (sharedPref.edit()) {
            putInt("user_bookmarked_page", page)
            apply()
        }
    }

    var bookmarkedSurah: Int get() {
        return sharedPref.getInt("user_bookmarked_surah", 1)
    }

    set(surahId) {
        with (sharedPref.edit()) {
            putInt("user_bookmarked_surah", surahId)
            apply()
        }
    }

    /**
     * These plural bookmark values are single strings, empty by default. Changing one bookmark
     * means reading the whole string, editing it and writing it all back. The !! cannot fail for a
     * missing key, because a non-null default is passed.
     */
    var bookmarkedIds: String get() {
        return sharedPref.getString("user_bookmarked_ids", "")!!
    }

    set(ids) {
        with (sharedPref.edit()) {
            putString("user_bookmarked_ids", ids)
            apply()
        }
    }

    var bookmarkedAyats: String get() {
        return sharedPref.getString("user_bookmarked_ayats", "")!!
    }

    set(verseIds) {
        with (sharedPref.edit()) {
            putString("user_bookmarked_ayats", verseIds)
            apply()
        }
    }

    var bookmarkedPages: String get() {
        return sharedPref.getString("user_bookmarked_pages", "")!!
    }

    set(pages) {
        with (sharedPref.edit()) {
            putString("user_bookmarked_pages", pages)
            apply()
        }
    }

    /**
     * Unlike the reading positions, the page type starts at 0 when nothing has been saved.
     */
    var selectedPageType: Int get() {
        return sharedPref.getInt("user_selected_page_type", 0)
    }

    set(pageType) {
        with (sharedPref.edit()) {
            putInt("user_selected_page_type", pageType)
            apply()
        }
    }

    var lastReadPage: Int get() {
        return sharedPref.getInt("user_last_read_page", 1)
    }

    set(page) {
        with (sharedPref.edit()) {
            putInt("user_last_read_page", page)
            apply()
        }
    }

    var lastReadMathuratPage: Int get() {
        return sharedPref.getInt("user_last_read_mathurat_page", 1)
    }

    set(page) {
        with (sharedPref.edit()) {
            putInt("user_last_read_mathurat_page", page)
            apply()
        }
    }

    /**
     * The counters start at 1, not 0, when nothing has been saved.
     */
    var mathuratCount: Int get() {
        return sharedPref.getInt("user_mathurat_count", 1)
    }

    set(count) {
        with (sharedPref.edit()) {
            putInt("user_mathurat_count", count)
            apply()
        }
    }

    var lastReadMathuratSugraPage: Int get() {
        return sharedPref.getInt("user_last_read_mathurat_sugra_page", 1)
    }

    set(page) {
        with (sharedPref.edit()) {
            putInt("user_last_read_mathurat_sugra_page", page)
            apply()
        }
    }

    var mathuratSugraCount: Int get() {
        return sharedPref.getInt("user_mathurat_sugra_count", 1)
    }

    set(count) {
        with (sharedPref.edit()) {
            putInt("user_mathurat_sugra_count", count)
            apply()
        }
    }

    /**
     * A result of 0.0f means either that no size was ever stored or that 0 was stored.
     */
    var fontSize: Float get() {
        return sharedPref.getFloat("user_font_size", 0.0f)
    }

    set(fontSize) {
        with (sharedPref.edit()) {
            putFloat("user_font_size", fontSize)
            apply()
        }
    }

    var forcedUpdate: Boolean get() {
        return sharedPref.getBoolean("user_forced_update", false)
    }

    set(update) {
        with (sharedPref.edit()) {
            putBoolean("user_forced_update", update)
            apply()
        }
    }

    /**
     * The stored key is not the property name. Renaming the key would make existing installs read
     * false again.
     */
    var userDefaultLanguageSet: Boolean get() {
        return sharedPref.getBoolean("user_new_default_language_set", false)
    }

    set(update) {
        with (sharedPref.edit()) {
            putBoolean("user_new_default_language_set", update)
            apply()
        }
    }

    var showUserDefaultLanguageSetDialog: Boolean get() {
        return sharedPref.getBoolean("user_new_default_language_set_dialog", false)
    }

    set(update) {
        with (sharedPref.edit()) {
            putBoolean("user_new_default_language_set_dialog", update)
            apply()
        }
    }

    var userAppLanguage: String get() {
        // Language, country and time zone fall back to fixed defaults until first written. The
        // time zone default is an IANA zone ID.
        return sharedPref.getString("user_app_language", "ms")!!
    }

    set(language) {
        with (sharedPref.edit()) {
            putString("user_app_language", language)
            apply()
        }
    }

    var userAppCountry: String get() {
        return sharedPref.getString("user_app_country", "MY")!!
    }

    set(country) {
        with (sharedPref.edit()) {
            putString("user_app_country", country)
            apply()
        }
    }

    var userAppTimeZone: String get() {
        return sharedPref.getString("user_app_timezone", "Asia/Kuala_Lumpur")!!
    }

    set(timeZone) {
        with (sharedPref.edit()) {
            putString("user_app_timezone", timeZone)
            apply()
        }
    }

    var userAppLocationEnabled: Boolean get() {
        return sharedPref.getBoolean("user_app_location_enabled", false)
    }

    set(update) {
        with (sharedPref.edit()) {
            putBoolean("user_app_location_enabled", update)
            apply()
        }
    }

    /**
     * Coordinates are kept as strings and default to empty, so callers must handle the empty case
     * before parsing a number.
     */
    var userAppLocationLat: String get() {
        return sharedPref.getString("user_app_location_lat", "")!!
    }

    set(locationLat) {
        with (sharedPref.edit()) {
            putString("user_app_location_lat", locationLat)
            apply()
        }
    }

    var userAppLocationLng: String get() {
        return sharedPref.getString("user_app_location_lng", "")!!
    }

    set(locationLng) {
        with (sharedPref.edit()) {
            putString("user_app_location_lng", locationLng)
            apply()
        }
    }

    var userTranslationLanguage: String get() {
        // The default has a trailing comma, so splitting "ms,en," on commas gives ms, en and a
        // final empty entry.
        return sharedPref.getString("user_translation_language", "ms,en,")!!
    }

    set(language) {
        with (sharedPref.edit()) {
            putString("user_translation_language", language)
            apply()
        }
    }

}
