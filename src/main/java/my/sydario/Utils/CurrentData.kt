/*
 * Keeps the app's current reading position, surah details, theme colors, view toggles and playback
 * state in one private SharedPreferences file, and exposes each value as a property of a
 * singleton. Every getter reads straight from the preferences and falls back to a default. Every
 * setter opens an editor, writes one key and calls apply. So a read after a set in the same
 * process sees the new value, while the disk write happens in the background. updateVerse copies a
 * verse and its surah into several properties at once. The theme functions overwrite the seven
 * active colors together and then post an UpdateAppTheme event on the default EventBus; the custom
 * colors fall back to the active ones until they are stored.
 */
package my.sydario.Utils

import android.content.Context
import android.content.SharedPreferences
import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.R
import my.sydario.events.AppEvents
import my.sydario.models.Verse
import org.greenrobot.eventbus.EventBus

/**
 * The preference file is opened once, when any member is first used. The initializer reads
 * AppApplication.context, so that context has to be usable before that first access.
 */
object CurrentData {

    private val sharedPref: SharedPreferences =
        AppApplication.context.getSharedPreferences(Constants.USER_CURRENT_DATA_PREFS, Context.MODE_PRIVATE)

    var premium: Boolean
        get() = sharedPref.getBoolean("current_device_is_premium", false)
        set(value) {
            // apply updates the in-memory copy at once and saves to disk asynchronously without
            // reporting failure. Assigning several properties in a row therefore makes several
            // separate edits.
            val editor = sharedPref.edit()
            editor.putBoolean("current_device_is_premium", value)
            editor.apply()
        }

    /**
     * The verse id and the verse number are stored under separate keys, each defaulting to 1 when
     * unset. updateVerse sets both from the same verse.
     */
    var verseId: Int
        get() = sharedPref.getInt("current_verse_id", 1)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_verse_id", value)
            editor.apply()
        }

    var verseNumber: Int
        get() = sharedPref.getInt("current_verse_number", 1)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_verse_number", value)
            editor.apply()
        }

    var juzuk: Int
        get() = sharedPref.getInt("current_juzuk", 1)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_juzuk", value)
            editor.apply()
        }

    var page: Int
        get() = sharedPref.getInt("current_page", 1)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_page", value)
            editor.apply()
        }

    var isBismillah: Boolean
        get() = sharedPref.getBoolean("current_surah_is_bismillah", false)
        set(value) {
            val editor = sharedPref.edit()
            editor.putBoolean("current_surah_is_bismillah", value)
            editor.apply()
        }

    /**
     * getString returns the given default when the key is absent, and the setter only accepts a
     * non-null String. So values written through this object never reach the !! as null.
     */
    var surahName: String
        get() = sharedPref.getString("current_surah_name", "")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_surah_name", value)
            editor.apply()
        }

    var surahNumber: Int
        get() = sharedPref.getInt("current_surah_no", 1)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_surah_no", value)
            editor.apply()
        }

    var surahType: String
        get() = sharedPref.getString("current_surah_type", "")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_surah_type", value)
            editor.apply()
        }

    /**
     * Unlike the other position fields this count defaults to 0, so callers get a zero count until
     * updateVerse stores a surah.
     */
    var surahVerseCount: Int
        get() = sharedPref.getInt("current_surah_verse_count", 0)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_surah_verse_count", value)
            editor.apply()
        }

    var selectedBookmarkId: String
        get() = sharedPref.getString("current_user_selected_bookmark", "")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_user_selected_bookmark", value)
            editor.apply()
        }

    /**
     * YouTube Al-Mathurat URL action
     */
    var mathuratAmUrl: String
        get() = sharedPref.getString("current_mathurat_am_url", "https://www.youtube.com/watch?v=ix47iCxjs8E&list=PLBDfczwiSyNExtE6bRPQBU_LGp0dmeH2u&index=1")!!
        set(value) {
            // The two Mathurat URL getters return their fixed default links until a setter stores
            // a different value.
            val editor = sharedPref.edit()
            editor.putString("current_mathurat_am_url", value)
            editor.apply()
        }

    var mathuratPmUrl: String
        get() = sharedPref.getString("current_mathurat_pm_url", "https://www.youtube.com/watch?v=3sXmdV6p_5w&list=PLBDfczwiSyNEjtOZpgycC0RsG3_p_j1x0&index=1")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_mathurat_pm_url", value)
            editor.apply()
        }

    /**
     * Stores the given verse, and its surah if present, as the current one
     */
    fun updateVerse(verse: Verse) {
        // Each assignment is a separate preference edit, so the verse fields are written one key
        // at a time.
        verseId = verse.id
        verseNumber = verse.number
        juzuk = verse.juzNumber
        page = verse.pageNumber

        // Surah fields change only when the verse carries a surah. With a null surah, the name,
        // number, type, count and bismillah flag keep whatever an earlier call stored, even though
        // the verse fields above were replaced.
        verse.surah?.let {
            surahName = it.nameDisplay
            surahNumber = it.id
            surahType = it.type
            surahVerseCount = it.verseCount
            isBismillah = it.bismillah
        }
    }

    /**
     * Theme
     */

    var audioSpeed: Float
        get() = sharedPref.getFloat("current_audio_speed", 1.0f)
        set(value) {
            // Audio speed defaults to 1.0f when unset.
            val editor = sharedPref.edit()
            editor.putFloat("current_audio_speed", value)
            editor.apply()
        }

    /**
     * The default is UserSettings.fontSize, read each time this getter runs with no stored value.
     * Until a size is set here, the result follows that setting.
     */
    var fontSize: Float
        get() = sharedPref.getFloat("current_font_size", UserSettings.fontSize)
        set(value) {
            val editor = sharedPref.edit()
            editor.putFloat("current_font_size", value)
            editor.apply()
        }

    /**
     * While the key is unset, the default color is resolved from resources on every read.
     */
    var fontVerseColor: Int
        get() = sharedPref.getInt("current_font_verse_color", AppApplication.context.resources.getColor(R.color.text_black))
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_font_verse_color", value)
            editor.apply()
        }

    /**
     * With no stored toolbar color, this returns fontVerseColor, which itself falls back to
     * text_black. An unset toolbar color therefore tracks the verse text color.
     */
    var toolbarItemColor: Int
        get() = sharedPref.getInt("current_toolbar_item_color", fontVerseColor)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_toolbar_item_color", value)
            editor.apply()
        }

    var fontMaksudColor: Int
        get() = sharedPref.getInt("current_font_maksud_color", AppApplication.context.resources.getColor(R.color.text_black))
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_font_maksud_color", value)
            editor.apply()
        }

    var fontMeanColor: Int
        get() = sharedPref.getInt("current_font_mean_color", AppApplication.context.resources.getColor(R.color.text_gray))
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_font_mean_color", value)
            editor.apply()
        }

    var backgroundPageColor: Int
        get() = sharedPref.getInt("current_background_page_color", AppApplication.context.resources.getColor(R.color.colorPage))
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_background_page_color", value)
            editor.apply()
        }

    var backgroundPageHeaderColor: Int
        get() = sharedPref.getInt("current_background_page_header_color", AppApplication.context.resources.getColor(R.color.colorPageHeader))
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_background_page_header_color", value)
            editor.apply()
        }

    /**
     * Saved separator colors are found only under this exact key, and the custom variant below
     * uses the same stem. Changing either spelling makes previously stored colors read as the
     * default.
     */
    var lineSeparatorColor: Int
        get() = sharedPref.getInt("current_line_separatorr_color", AppApplication.context.resources.getColor(R.color.text_gray))
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_line_separatorr_color", value)
            editor.apply()
        }

    // Custom Theme
    var fontVerseColorCustom: Int
        get() = sharedPref.getInt("current_font_verse_color_custom", fontVerseColor)
        set(value) {
            // Each custom color falls back to its active counterpart at read time, so before a
            // custom value is saved it mirrors the current theme. For example, after
            // changeDarkTheme an unsaved fontVerseColorCustom reads white.
            val editor = sharedPref.edit()
            editor.putInt("current_font_verse_color_custom", value)
            editor.apply()
        }

    /**
     * An unset custom toolbar color resolves through fontVerseColorCustom, then fontVerseColor,
     * then text_black, taking the first one that is stored.
     */
    var toolbarItemColorCustom: Int
        get() = sharedPref.getInt("current_toolbar_item_color_custom", fontVerseColorCustom)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_toolbar_item_color_custom", value)
            editor.apply()
        }

    /**
     * Falls back to the active fontMaksudColor, as the following custom colors do for their own
     * active counterparts.
     */
    var fontMaksudColorCustom: Int
        get() = sharedPref.getInt("current_font_maksud_color_custom", fontMaksudColor)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_font_maksud_color_custom", value)
            editor.apply()
        }

    var fontMeanColorCustom: Int
        get() = sharedPref.getInt("current_font_mean_color_custom", fontMeanColor)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_font_mean_color_custom", value)
            editor.apply()
        }

    var backgroundPageColorCustom: Int
        get() = sharedPref.getInt("current_background_page_color_custom", backgroundPageColor)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_background_page_color_custom", value)
            editor.apply()
        }

    var backgroundPageHeaderColorCustom: Int
        get() = sharedPref.getInt("current_background_page_header_color_custom", backgroundPageHeaderColor)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_background_page_header_color_custom", value)
            editor.apply()
        }

    var lineSeparatorColorCustom: Int
        get() = sharedPref.getInt("current_line_separatorr_color_custom", lineSeparatorColor)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_line_separatorr_color_custom", value)
            editor.apply()
        }

    /**
     * Toggle feature
     */
    var isAlMathurat: Boolean
        get() = sharedPref.getBoolean("current_view_is_mathurat", false)
        set(value) {
            // Feature toggle, false until set.
            val editor = sharedPref.edit()
            editor.putBoolean("current_view_is_mathurat", value)
            editor.apply()
        }

    /**
     * Both display toggles default to true, so they read as on until a setter stores false.
     */
    var displayTajwid: Boolean
        get() = sharedPref.getBoolean("current_view_is_display_tajwid", true)
        set(value) {
            val editor = sharedPref.edit()
            editor.putBoolean("current_view_is_display_tajwid", value)
            editor.apply()
        }

    var displayWIRule: Boolean
        get() = sharedPref.getBoolean("current_view_is_display_waqaf_ibtida", true)
        set(value) {
            val editor = sharedPref.edit()
            editor.putBoolean("current_view_is_display_waqaf_ibtida", value)
            editor.apply()
        }

    /**
     * All seven active colors are written before the event is posted, so a listener reading these
     * properties on UpdateAppTheme sees the full new set. The custom colors are left untouched.
     */
    fun changeDarkTheme() {
        backgroundPageColor = AppApplication.context.resources.getColor(R.color.blackPage)
        backgroundPageHeaderColor = AppApplication.context.resources.getColor(R.color.blackHeader)
        toolbarItemColor = AppApplication.context.resources.getColor(R.color.white)
        fontVerseColor = AppApplication.context.resources.getColor(R.color.white)
        fontMaksudColor = AppApplication.context.resources.getColor(R.color.white)
        fontMeanColor = AppApplication.context.resources.getColor(R.color.text_gray)
        lineSeparatorColor = AppApplication.context.resources.getColor(R.color.white)

        EventBus.getDefault().post(AppEvents.UpdateAppTheme())
    }

    /**
     * The light theme uses white for both the page and the header background. resetTheme instead
     * restores colorPage and colorPageHeader.
     */
    fun changeLightTheme() {
        backgroundPageColor = AppApplication.context.resources.getColor(R.color.white)
        backgroundPageHeaderColor = AppApplication.context.resources.getColor(R.color.white)
        toolbarItemColor = AppApplication.context.resources.getColor(R.color.text_black)
        fontVerseColor = AppApplication.context.resources.getColor(R.color.text_black)
        fontMaksudColor = AppApplication.context.resources.getColor(R.color.text_black)
        fontMeanColor = AppApplication.context.resources.getColor(R.color.text_gray)
        lineSeparatorColor = AppApplication.context.resources.getColor(R.color.text_gray)

        EventBus.getDefault().post(AppEvents.UpdateAppTheme())
    }

    /**
     * Each custom value is read just before its active counterpart is overwritten. Because unset
     * custom values fall back to the active ones, those colors are written back unchanged.
     * toolbarItemColorCustom is read before fontVerseColor is replaced. So when both custom
     * toolbar and verse colors are unset, the toolbar takes the current verse color: with light
     * theme active, both are text_black.
     */
    fun changeCustomTheme() {
        backgroundPageColor = backgroundPageColorCustom
        backgroundPageHeaderColor = backgroundPageHeaderColorCustom
        toolbarItemColor = toolbarItemColorCustom
        fontVerseColor = fontVerseColorCustom
        fontMaksudColor = fontMaksudColorCustom
        fontMeanColor = fontMeanColorCustom
        lineSeparatorColor = lineSeparatorColorCustom

        EventBus.getDefault().post(AppEvents.UpdateAppTheme())
    }

    /**
     * Writes the same resource colors the getters use as their unset defaults. The one difference
     * is toolbarItemColor, which is stored explicitly as text_black instead of following
     * fontVerseColor.
     */
    fun resetTheme() {
        backgroundPageColor = AppApplication.context.resources.getColor(R.color.colorPage)
        backgroundPageHeaderColor = AppApplication.context.resources.getColor(R.color.colorPageHeader)
        toolbarItemColor = AppApplication.context.resources.getColor(R.color.text_black)
        fontVerseColor = AppApplication.context.resources.getColor(R.color.text_black)
        fontMaksudColor = AppApplication.context.resources.getColor(R.color.text_black)
        fontMeanColor = AppApplication.context.resources.getColor(R.color.text_gray)
        lineSeparatorColor = AppApplication.context.resources.getColor(R.color.text_gray)

        EventBus.getDefault().post(AppEvents.UpdateAppTheme())
    }

    /**
     * For media playing
     */
    var isPlaying: Boolean
        get() = sharedPref.getBoolean("current_playing", false)
        set(value) {
            // Playing flag, false until set.
            val editor = sharedPref.edit()
            editor.putBoolean("current_playing", value)
            editor.apply()
        }

    /**
     * Playback time is stored as a float under its own key and reads 0f until set. The playing
     * surah id reads 1.
     */
    var playingTime: Float
        get() = sharedPref.getFloat("current_playing_time1", 0f)
        set(value) {
            val editor = sharedPref.edit()
            editor.putFloat("current_playing_time1", value)
            editor.apply()
        }

    var playingSurah: Int
        get() = sharedPref.getInt("current_playing_surah_id", 1)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_playing_surah_id", value)
            editor.apply()
        }

    var playingQariName: String
        get() = sharedPref.getString("current_playing_qari_name", "Mishari Rashid al-`Afasy")!!
        set(value) {
            // Qari name, index, qari value and URL are independent keys with their own defaults:
            // the named reciter, 0, empty, and "verses_audio". Setting one does not change the
            // others.
            val editor = sharedPref.edit()
            editor.putString("current_playing_qari_name", value)
            editor.apply()
        }

    var playingQariIndex: Int
        get() = sharedPref.getInt("current_playing_qari_index", 0)
        set(value) {
            val editor = sharedPref.edit()
            editor.putInt("current_playing_qari_index", value)
            editor.apply()
        }

    var playingQari: String
        get() = sharedPref.getString("current_playing_qari", "")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_playing_qari", value)
            editor.apply()
        }

    var playingQariUrl: String
        get() = sharedPref.getString("current_playing_qari_url", "verses_audio")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_playing_qari_url", value)
            editor.apply()
        }

    /**
     * The default size text is returned until a string is stored; nothing here computes the size.
     */
    var totalFileSize: String
        get() = sharedPref.getString("current_total_file_size", "3.85GB")!!
        set(value) {
            val editor = sharedPref.edit()
            editor.putString("current_total_file_size", value)
            editor.apply()
        }

    /**
     * Defaults to true when unset.
     */
    var saveFileOnDevice: Boolean
        get() = sharedPref.getBoolean("current_save_file_on_device", true)
        set(value) {
            val editor = sharedPref.edit()
            editor.putBoolean("current_save_file_on_device", value)
            editor.apply()
        }

}
