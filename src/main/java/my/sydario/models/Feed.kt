/*
 * Open base for feed items, whose type starts as FeedType.DEFAULT.
 */
package my.sydario.models

open class Feed {
    var type: String = FeedType.DEFAULT
}
