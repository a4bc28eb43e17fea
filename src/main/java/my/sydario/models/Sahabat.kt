/*
 * Builds a model from a SahabatResponse, copying its title, description, page URLs and tab bar
 * colour, plus a caller-given lastIndex flag that defaults to false.
 */
package my.sydario.models

import my.sydario.networking.response.SahabatResponse

class Sahabat
constructor(response: SahabatResponse, lastIndex: Boolean = false) {
    var imageUrl = ""
    var title: String = ""
    var description: String = ""
    var explainPageUrl: String = ""
    var redirectPageUrl: String = ""
    var tabBarColor: String = ""
    var lastIndex: Boolean

    init {
        // A null image URL becomes an empty string; the other response fields are copied as they
        // are.
        this.imageUrl = if (response.imageUrl == null) "" else response.imageUrl
        this.title = response.title
        this.description = response.description
        this.explainPageUrl = response.explainPageUrl
        this.redirectPageUrl = response.redirectPageUrl
        this.tabBarColor = response.tabBarColor
        this.lastIndex = lastIndex
    }
}
