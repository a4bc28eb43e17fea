/*
 * Reads one page entry (surah, juz, verse range, verse id) from a JSONObject; missing keys become
 * an empty string or 0 instead of throwing.
 */
package my.sydario.models

import org.json.JSONObject

class Page (json : JSONObject) {
    var surah : String
    var surahNo : Int
    var juz : Int
    var start : Int
    var end : Int
    var verseId : Int

    init {
        this.surah = json.optString("surah")
        this.surahNo = json.optInt("surah_no")
        this.juz = json.optInt("juz")
        this.start = json.optInt("start")
        this.end = json.optInt("end")
        this.verseId = json.optInt("verse_id")
    }
}
