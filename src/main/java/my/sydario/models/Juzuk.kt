/*
 * Reads one juz entry from a JSONObject; optString and optInt give an empty string or 0 for a
 * missing key, so construction does not throw.
 */
package my.sydario.models

import org.json.JSONObject

class Juzuk (json : JSONObject) {
    var surah : String
    var surahNo : Int
    var pageNo : Int
    var start : Int
    var end : Int
    var verseId : Int

    init {
        this.surah = json.optString("surah")
        this.surahNo = json.optInt("surah_no")
        this.pageNo = json.optInt("page_number")
        this.start = json.optInt("start")
        this.end = json.optInt("end")
        this.verseId = json.optInt("verse_id")
    }
}
