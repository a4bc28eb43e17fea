/*
 * Holds page data; the mp3 file id defaults to 0 when the caller omits fileId.
 */
package my.sydario.models

class Mathurat (page : Int, hasPm : Boolean, imageCount : Int, fileId : Int = 0) {
    var page : Int
    var hasPm : Boolean
    var imageCount : Int
    var mp3FileId : Int

    init {
        this.page = page
        this.hasPm = hasPm
        this.imageCount = imageCount
        mp3FileId = fileId
    }
}
