/*
 * Holds one token of a verse read from a database row: either a word with its texts, translations,
 * rule, waqaf and audio timing fields, or a punctuation mark with most of those fields blanked.
 * The constructor reads the Cursor's current row, so the caller must move the cursor to a row
 * first, and the Type argument decides which columns are read. The spannable field starts empty
 * and is filled elsewhere. plainSpannable and getHighlightSpannable each build a new builder from
 * it and color that copy, so the stored builder is never changed.
 */
package my.sydario.models

import android.content.Context
import android.database.Cursor
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.UserSettings

class Word {
    var id: Int = 0
    lateinit var textUthmani: String
    lateinit var textSimple: String
    lateinit var charType: String
    lateinit var textMadani: String
    lateinit var translation: String
    lateinit var translation_en: String
    lateinit var translation_ms: String
    lateinit var translation_id: String
    lateinit var rules: String
    lateinit var waqaf: String
    var arrangement: Int = 0
    lateinit var audioSourceList: String
    lateinit var audioTimeEndList: String
    lateinit var audioTimeStartList: String
    var verseId: Int = 0
    var verseNumber: Int = 0
    /**
     * Starts empty, so text must be appended to it before either colored getter below gives
     * anything to show.
     */
    var spannable: SpannableStringBuilder = SpannableStringBuilder()
    var haveRule: Boolean = false

    enum class Type { WORD, PUNC }

    constructor(cursor: Cursor, type: Type) {
        when (type) {
            Word.Type.WORD -> {
                id = cursor.getInt(cursor.getColumnIndex("id"))
                textUthmani = cursor.getString(cursor.getColumnIndex("text_madani"))
                textMadani = cursor.getString(cursor.getColumnIndex("text_madani"))
                textSimple = cursor.getString(cursor.getColumnIndex("text_simple"))
                charType = ""
                // The column name comes from the current app language setting, e.g. "ms" reads
                // translation_ms. The three fixed-language fields below are read whatever that
                // setting is.
                translation = cursor.getString(cursor.getColumnIndex("translation_" + UserSettings.userAppLanguage))
                translation_en = cursor.getString(cursor.getColumnIndex("translation_en"))
                translation_ms = cursor.getString(cursor.getColumnIndex("translation_ms"))
                translation_id = cursor.getString(cursor.getColumnIndex("translation_id"))
                rules = cursor.getString(cursor.getColumnIndex("rules"))
                waqaf = cursor.getString(cursor.getColumnIndex("waqaf"))
                arrangement = cursor.getInt(cursor.getColumnIndex("arrangement"))
                audioSourceList = cursor.getString(cursor.getColumnIndex("audio_source_list"))
                audioTimeEndList = cursor.getString(cursor.getColumnIndex("audio_time_end_list"))
                audioTimeStartList = cursor.getString(cursor.getColumnIndex("audio_time_start_list"))
            }
            Word.Type.PUNC -> {
                id = 0
                textUthmani = ""
                textSimple = ""
                charType = cursor.getString(cursor.getColumnIndex("char_type"))
                // Only when the row has madani text are three spaces appended to it and the simple
                // text read. Otherwise both texts stay empty.
                if (cursor.getString(cursor.getColumnIndex("text_madani")) != null) {
                    textMadani = cursor.getString(cursor.getColumnIndex("text_madani")) + "   "
                    textSimple = cursor.getString(cursor.getColumnIndex("text_simple"))
                } else {
                    textMadani = ""
                }
                translation = ""
                translation_en = ""
                translation_ms = ""
                translation_id = ""
                rules = ""
                // Punctuation gets the waqaf value "0," rather than an empty string.
                waqaf = "0,"
                arrangement = cursor.getInt(cursor.getColumnIndex("arrangement"))
                audioSourceList = ""
                audioTimeEndList = ""
                audioTimeStartList = ""
            }
        }
    }

    /**
     * Unknown codes, e.g. "ar", fall back to the English translation. Unlike translation, the
     * result does not depend on the app language setting.
     */
    fun getTranslation(lang: String): String {
        when (lang) {
            "en" -> return translation_en
            "ms" -> return translation_ms
            "id" -> return translation_id
            else -> return translation_en
        }
    }

    val plainSpannable: SpannableStringBuilder get() {
        val spannable = SpannableStringBuilder()
        spannable.append(this.spannable)
        // The end index is exclusive and set to length - 1, so the last character is left out of
        // the color; for "abc" the span covers "ab".
        spannable.setSpan(ForegroundColorSpan(CurrentData.fontVerseColor), 0, spannable.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun getHighlightSpannable(context: Context): SpannableStringBuilder {
        val spannable = SpannableStringBuilder()
        spannable.append(this.spannable)
        // Same copy-and-color steps as plainSpannable, but the color is the highlightColor
        // resource read through the given context.
        spannable.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.highlightColor)), 0, spannable.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
