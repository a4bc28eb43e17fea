/*
 * Type tags for Feed items: note, or the empty default.
 */
package my.sydario.models

object FeedType {
    var NOTE = "note"
        private set
    var DEFAULT = ""
        private set
}
