/*
 * Builds a surah audio entry from a JSONObject with optInt and optString, so a missing key yields
 * zero or an empty string instead of throwing.
 */
package my.sydario.models

import org.json.JSONObject

class SurahAudio(json: JSONObject) {

    var id: Int = 0
    var nameDisplay: String = ""
    var verseStart = 0
    var verseEnd = 0
    var verseCount = 0
    var wordStart = 0
    var wordEnd = 0
    var wordCount = 0
    /**
     * The download fields are not read from the JSON and start as false and zero.
     */
    var downloaded = false
    var downloadedCount = 0


    init {
        this.id = json.optInt("id")
        this.nameDisplay = json.optString("name_display")
        this.verseStart = json.optInt("verse_start_id")
        this.verseEnd = json.optInt("verse_end_id")
        this.verseCount = json.optInt("verse_count")
        this.wordStart = json.optInt("word_start_id")
        this.wordEnd = json.optInt("word_end_id")
        this.wordCount = json.optInt("word_count")
    }

}
