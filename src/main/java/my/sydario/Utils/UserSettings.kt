package my.sydario.Utils

import android.content.Context

import my.sydario.AppApplication
import my.sydario.Constants

/**
 * Each key is always written with a single type. Reading a key through a getter of another type
 * throws ClassCastException, so a key's type must not change.
 */
object UserSettings {

    /**
     * The object initializes on first access, so the application context must already be available
     * before any member of UserSettings is touched.
     */
    private val sharedPref = AppApplication.getContext().getSharedPreferences(
        Constants.USER_SETTINGS_PREFS, Context.MODE_PRIVATE)

    fun getBookmarkedAyat(): Int {
        return sharedPref.getInt("user_bookmarked_ayat", 1)
    }

    fun setBookmarkedAyat(surahId: Int) {
        with (sharedPref.edit()) {
            putInt("user_bookmarked_ayat", surahId)
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // get straight after this sees the new value.
            apply()
        }
    }

    fun getBookmarkedPage(): Int {
        return sharedPref.getInt("user_bookmarked_page", 1)
    }

    fun setBookmarkedPage(surahId: Int) {
        with (sharedPref.edit()) {
            putInt("user_bookmarked_page", surahId)
            apply()
        }
    }

    fun getBookmarkedSurah(): Int {
        return sharedPref.getInt("user_bookmarked_surah", 1)
    }

    fun setBookmarkedSurah(surahId: Int) {
        with (sharedPref.edit()) {
            putInt("user_bookmarked_surah", surahId)
            apply()
        }
    }

    fun getBookmarkedIds(): String {
        // The setters take a non-null String and the default is "", so the !! does not fire for
        // values written here. An unset key reads as "".
        return sharedPref.getString("user_bookmarked_ids", "")!!
    }

    fun setBookmarkedIds(type: String) {
        with (sharedPref.edit()) {
            putString("user_bookmarked_ids", type)
            apply()
        }
    }

    fun getBookmarkedAyats(): String {
        return sharedPref.getString("user_bookmarked_ayats", "")!!
    }

    fun setBookmarkedAyats(surahId: String) {
        with (sharedPref.edit()) {
            putString("user_bookmarked_ayats", surahId)
            apply()
        }
    }

    fun getBookmarkedPages(): String {
        return sharedPref.getString("user_bookmarked_pages", "")!!
    }

    fun setBookmarkedPages(surahId: String) {
        with (sharedPref.edit()) {
            putString("user_bookmarked_pages", surahId)
            apply()
        }
    }

    fun getSelectedPageType(): Int {
        // The page type starts at 0, while the page and count values above start at 1.
        return sharedPref.getInt("user_selected_page_type", 0)
    }

    fun setSelectedPageType(surahId: Int) {
        with (sharedPref.edit()) {
            putInt("user_selected_page_type", surahId)
            apply()
        }
    }

    fun getLastReadPage(): Int {
        return sharedPref.getInt("user_last_read_page", 1)
    }

    fun setLastReadPage(surahId: Int) {
        with (sharedPref.edit()) {
            putInt("user_last_read_page", surahId)
            apply()
        }
    }

    fun getLastReadMathuratPage(): Int {
        return sharedPref.getInt("user_last_read_mathurat_page", 1)
    }

    fun setLastReadMathuratPage(page: Int) {
        with (sharedPref.edit()) {
            putInt("user_last_read_mathurat_page", page)
            apply()
        }
    }

    fun getMathuratCount(): Int {
        return sharedPref.getInt("user_mathurat_count", 1)
    }

    fun setMathuratCount(count: Int) {
        with (sharedPref.edit()) {
            putInt("user_mathurat_count", count)
            apply()
        }
    }

    fun getLastReadMathuratSugraPage(): Int {
        return sharedPref.getInt("user_last_read_mathurat_sugra_page", 1)
    }

    fun setLastReadMathuratSugraPage(page: Int) {
        with (sharedPref.edit()) {
            putInt("user_last_read_mathurat_sugra_page", page)
            apply()
        }
    }

    fun getMathuratSugraCount(): Int {
        return sharedPref.getInt("user_mathurat_sugra_count", 1)
    }

    fun setMathuratSugraCount(count: Int) {
        with (sharedPref.edit()) {
            putInt("user_mathurat_sugra_count", count)
            apply()
        }
    }

    fun getFontSize(): Float {
        // This returns 0.0f until a size is stored, so callers get zero rather than a usable text
        // size on first run.
        return sharedPref.getFloat("user_font_size", 0.0f)
    }

    fun setFontSize(fontSize: Float) {
        with (sharedPref.edit()) {
            putFloat("user_font_size", fontSize)
            apply()
        }
    }

    fun getForcedUpdate(): Boolean {
        return sharedPref.getBoolean("user_forced_update", false)
    }

    fun setForcedUpdate(update: Boolean) {
        with (sharedPref.edit()) {
            putBoolean("user_forced_update", update)
            apply()
        }
    }

    fun getUserDefaultLanguageSet(): Boolean {
        return sharedPref.getBoolean("user_new_default_language_set", false)
    }

    fun setUserDefaultLanguageSet(update: Boolean) {
        with (sharedPref.edit()) {
            putBoolean("user_new_default_language_set", update)
            apply()
        }
    }

    fun getShowUserDefaultLanguageSetDialog(): Boolean {
        return sharedPref.getBoolean("user_new_default_language_set_dialog", false)
    }

    fun setShowUserDefaultLanguageSetDialog(update: Boolean) {
        with (sharedPref.edit()) {
            putBoolean("user_new_default_language_set_dialog", update)
            apply()
        }
    }

    fun getUserAppLanguage(): String {
        // The language, country and time zone defaults form one matching set ("ms", "MY",
        // "Asia/Kuala_Lumpur"). The time zone is an IANA zone ID.
        return sharedPref.getString("user_app_language", "ms")!!
    }

    fun setUserAppLanguage(language: String) {
        with (sharedPref.edit()) {
            putString("user_app_language", language)
            apply()
        }
    }

    fun getUserAppCountry(): String {
        return sharedPref.getString("user_app_country", "MY")!!
    }

    fun setUserAppCountry(country: String) {
        with (sharedPref.edit()) {
            putString("user_app_country", country)
            apply()
        }
    }

    fun getUserAppTimeZone(): String {
        return sharedPref.getString("user_app_timezone", "Asia/Kuala_Lumpur")!!
    }

    fun setUserAppTimeZone(country: String) {
        with (sharedPref.edit()) {
            putString("user_app_timezone", country)
            apply()
        }
    }

    fun getUserAppLocationEnabled(): Boolean {
        return sharedPref.getBoolean("user_app_location_enabled", false)
    }

    fun setUserAppLocationEnabled(update: Boolean) {
        with (sharedPref.edit()) {
            putBoolean("user_app_location_enabled", update)
            apply()
        }
    }

    fun getUserAppLocationLat(): String {
        return sharedPref.getString("user_app_location_lat", "")!!
    }

    fun setUserAppLocationLat(locationLat: String) {
        with (sharedPref.edit()) {
            putString("user_app_location_lat", locationLat)
            apply()
        }
    }

    fun getUserAppLocationLng(): String {
        return sharedPref.getString("user_app_location_lng", "")!!
    }

    fun setUserAppLocationLng(locationLng: String) {
        with (sharedPref.edit()) {
            putString("user_app_location_lng", locationLng)
            apply()
        }
    }

    fun getUserTranslationLanguage(): String {
        // The default list ends with a comma, so "ms,en,".split(",") gives ["ms", "en", ""], and
        // callers that split must drop the trailing empty entry.
        return sharedPref.getString("user_translation_language", "ms,en,")!!
    }

    fun setUserTranslationLanguage(language: String) {
        with (sharedPref.edit()) {
            putString("user_translation_language", language)
            apply()
        }
    }

}
