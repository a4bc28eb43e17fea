/*
 * Models one verse, built either from a database Cursor row or from a VerseResponse. The cursor
 * path fills the text, the verse, page, juz, hizb and rub numbers, the four translation fields and
 * the page and juz display flags. The response path keeps only the id, verse number, page number
 * and surah name and blanks the rest. Neither constructor sets surah, words, spannable or
 * isBismillah. getTranslation picks one of the stored translations by language code.
 */
package my.sydario.models

import android.database.Cursor
import android.text.SpannableStringBuilder

import my.sydario.Utils.UserSettings
import my.sydario.networking.response.VerseResponse

class Verse {

    var id: Int = 0

    var textUthmani: String
    var textMadani: String

    var number: Int = 0
    var pageNumber: Int = 0
    var juzNumber: Int = 0
    var hizbNumber: Int = 0
    var rubNumber: Int = 0

    var translation: String = ""
    var translation_en: String = ""
    var translation_ms: String = ""
    var translation_id: String = ""

    var surah: Surah? = null

    var showPageNo: Boolean = false
    var showJuzNo: Boolean = false

    var containsHizb: Boolean = false

    var isBismillah: Boolean = false

    var words: ArrayList<Word> = arrayListOf()

    var spannable: SpannableStringBuilder = SpannableStringBuilder()

    var surahName: String = ""

    constructor(cursor: Cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"))

        this.textUthmani = cursor.getString(cursor.getColumnIndex("text_madani"))
        this.textMadani = cursor.getString(cursor.getColumnIndex("text_madani"))

        this.number = cursor.getInt(cursor.getColumnIndex("verse_number"))
        this.pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"))
        this.juzNumber = cursor.getInt(cursor.getColumnIndex("juz_number"))
        this.hizbNumber = cursor.getInt(cursor.getColumnIndex("hizb_number"))
        this.rubNumber = cursor.getInt(cursor.getColumnIndex("rub_number"))

        // The column name comes from the current UserSettings.userAppLanguage, so a language of ms
        // reads translation_ms, and the cursor must contain a translation_ column for that
        // language.
        this.translation = cursor.getString(cursor.getColumnIndex("translation_" + UserSettings.userAppLanguage))
        this.translation_en = cursor.getString(cursor.getColumnIndex("translation_en"))
        this.translation_ms = cursor.getString(cursor.getColumnIndex("translation_ms"))
        this.translation_id = cursor.getString(cursor.getColumnIndex("translation_id"))

        // Positive values become true, as with the bismillah flag in Surah.
        this.showPageNo = cursor.getInt(cursor.getColumnIndex("show_page_no")) > 0
        this.showJuzNo = cursor.getInt(cursor.getColumnIndex("show_juz_no")) > 0

    }

    constructor(response: VerseResponse) {
        this.id = response.id

        this.textUthmani = ""
        this.textMadani = ""

        this.number = response.verseNumber
        this.pageNumber = response.pageNumber
        this.juzNumber = 0
        this.hizbNumber = 0
        this.rubNumber = 0

        this.translation = ""
        this.translation_en = ""
        this.translation_ms = ""
        this.translation_id = ""

        this.surahName = response.surahName
    }

    // Unknown languages fall back to the English translation
    fun getTranslation(lang: String): String {

        // Reads the per-language fields rather than translation, so the result does not depend on
        // the app language captured at construction.
        when (lang) {
            "en" -> return this.translation_en
            "ms" -> return this.translation_ms
            "id" -> return this.translation_id
        }

        return this.translation_en
    }

}
