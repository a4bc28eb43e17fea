package my.sydario.Utils

import android.content.Context
import android.text.style.ForegroundColorSpan

import my.sydario.AppApplication
import my.sydario.Constants
import my.sydario.R

/**
 * False for null, empty and blank strings.
 */
fun String?.isValid(): Boolean = !this.isNullOrBlank()

fun Int.toPx(context: Context): Int = DisplayUtils.dpToPx(context, this)

/**
 * Colour of a bookmark keyword by its 1-based position in the stored id list ("1" is the daily
 * keyword). Any other key, such as "0" for an id not in the list, is gray.
 */
fun bookmarkColor(position: String): Int = when (position) {
    "1" -> 0xFF388E3C.toInt()
    "2" -> 0xFF1976D2.toInt()
    "3" -> 0xFFF57C00.toInt()
    "4" -> 0xFF7B1FA2.toInt()
    "5" -> 0xFFC2185B.toInt()
    "6" -> 0xFF00796B.toInt()
    "7" -> 0xFF5D4037.toInt()
    else -> 0xFF9E9E9E.toInt()
}

/**
 * Turns the digits 0-9 into Arabic-Indic digits, e.g. "12" becomes "١٢".
 */
fun String.toArabicNo(): String = map { if (it in '0'..'9') '\u0660' + (it - '0') else it }.joinToString("")

/**
 * The file name is "<verse id>-audio.mp3", so PlayAudio saves it as "<verse id>.mp3", the name the
 * surah zips hold.
 */
fun Int.getVerseMp3Url(): String = "${Constants.ASSETS_URL}/${CurrentData.playingQariUrl}/$this-audio.mp3"

fun getWordMp3Url(wordId: Int): String = "${Constants.ASSETS_URL}/words_audio/$wordId-audio.mp3"

/**
 * suffix is "" for the morning and "_pm" for the evening recitation.
 */
fun Int.getMathuratMp3Url(suffix: String): String = "${Constants.ASSETS_URL}/mathurats_audio/$this$suffix-audio.mp3"

fun String.translationSourceDisplay(): String = languageDisplay(this)

fun languageDisplay(language: String): String = when (language) {
    "ms" -> "Bahasa Melayu"
    "id" -> "Bahasa Indonesia"
    else -> "English"
}

/**
 * The string resource named key, or defaultResId when there is none.
 */
fun getStringWithResKey(context: Context, key: String, defaultResId: Int): String {
    val resId = context.resources.getIdentifier(key, "string", context.packageName)
    return context.getString(if (resId != 0) resId else defaultResId)
}

fun String.capitalizeWords(): String = split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

/**
 * Name of a tajwid rule ("1" to "14") or waqaf mark ("21" to "26"), from string tajwid_rule_<rule>.
 */
fun convertTajwidName(rule: String, context: Context): String =
        getStringWithResKey(context, "tajwid_rule_$rule", R.string.general_empty_string)

/**
 * What a waqaf mark ("21" to "26") asks of the reader, from string waqaf_mark_<mark>.
 */
fun convertMarkDetails(mark: String): String =
        getStringWithResKey(AppApplication.context, "waqaf_mark_$mark", R.string.general_empty_string)

/**
 * Colour span for one letter's rule, or null when the rule has no colour (such as "0").
 */
fun colorFromRule(rule: String): ForegroundColorSpan? =
        rawColorFromRule(rule).let { if (it == 0x42) null else ForegroundColorSpan(it) }

/**
 * Tajwid rules are "1" to "14"; anything else is looked up as a waqaf mark.
 */
fun rawColorFromRule(rule: String): Int = when (rule) {
    "1" -> 0xFFD32F2F.toInt()
    "2" -> 0xFFF57C00.toInt()
    "3" -> 0xFF388E3C.toInt()
    "4" -> 0xFF7CB342.toInt()
    "5" -> 0xFF1976D2.toInt()
    "6" -> 0xFFC2185B.toInt()
    "7" -> 0xFF7B1FA2.toInt()
    "8" -> 0xFF0097A7.toInt()
    "9" -> 0xFF8D6E63.toInt()
    "10" -> 0xFFAFB42B.toInt()
    "11" -> 0xFF00796B.toInt()
    "12" -> 0xFF9E9E9E.toInt()
    "13" -> 0xFF5C6BC0.toInt()
    "14" -> 0xFFFF7043.toInt()
    else -> rawColorFromMark(rule)
}

/**
 * Waqaf marks are "21" to "26"; any other mark gives 0x42, meaning no colour of its own.
 */
fun rawColorFromMark(mark: String): Int = when (mark) {
    "21" -> 0xFFE91E63.toInt()
    "22" -> 0xFF43A047.toInt()
    "23" -> 0xFF1E88E5.toInt()
    "24" -> 0xFFFB8C00.toInt()
    "25" -> 0xFF8E24AA.toInt()
    "26" -> 0xFFF4511E.toInt()
    else -> 0x42
}
