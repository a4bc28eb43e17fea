package my.sydario.models

/**
 * Values are copied unchanged; fileId is 0 when not given.
 */
class Mathurat (scrim : Int, mp3 : Boolean, image : Int, fileId : Int = 0) {
    var page : Int
    var hasPm : Boolean
    var imageCount : Int
    var mp3FileId : Int

    init {
        page = scrim
        hasPm = mp3
        imageCount = image
        mp3FileId = fileId
    }
}
