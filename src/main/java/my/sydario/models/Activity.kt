/*
 * Holds a date string and time spent, read from and written to JSON under the keys date and
 * time_spent.
 */
package my.sydario.models

import org.json.JSONObject

class Activity {
    var date: String = ""
    var timeSpent: Double = 0.0

    constructor(date: String, timeSpent: Double) {
        this.date = date
        this.timeSpent = timeSpent
    }

    /**
     * A missing date becomes an empty string, and a missing time_spent becomes NaN.
     */
    constructor(json: JSONObject) {
        this.date = json.optString("date")
        this.timeSpent = json.optDouble("time_spent")
    }

    fun getJSONObject(): JSONObject {
        val json = JSONObject()
        json.put("date", this.date)
        json.put("time_spent", this.timeSpent)
        return json
    }
}
