/*
 * String tags stored in Bookmark.type to tell verse bookmarks from page bookmarks.
 */
package my.sydario.models

object BookmarkType {
    var VERSE = "bookmark_verse"
        private set
    var PAGE = "bookmark_page"
        private set
}
