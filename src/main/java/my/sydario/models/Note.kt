/*
 * Builds a feed entry of type NOTE from a NoteResponse, formatting its date through DateTimeUtils
 * and wrapping its verse in a Verse and each photo response in a Photo. The first constructor
 * takes the author from the caller; the second uses the profile stored in HafizSettings when
 * isAppHafiz is true, or else builds one from the response's hafizResponse.
 */
package my.sydario.models

import java.util.ArrayList
import my.sydario.Utils.DateTimeUtils
import my.sydario.networking.response.NoteResponse

class Note : Feed {
    var publicId      = ""
    var text           = ""
    var privacy        = ""
    var reported       = false
    var date           = ""
    var hafiz          : Hafiz
    var verse          : Verse
    var photos         = ArrayList<Photo>()
    var commentsCount  = 0

    constructor (hafiz : Hafiz, response : NoteResponse) {
        this.type         = FeedType.NOTE
        this.publicId     = response.publicId
        this.text         = response.text
        this.privacy      = response.privacy
        this.reported     = response.reported
        this.date         = DateTimeUtils.formattedDate(response.date)
        this.hafiz        = hafiz
        this.verse        = Verse(response.verseResponse)
        // A null photo list leaves photos empty instead of failing.
        response.photosResponse?.forEach {
            photos.add(Photo(it))
        }
        this.commentsCount= response.commentsCount
    }
    constructor (response : NoteResponse, isAppHafiz : Boolean = false) {
        this.type         = FeedType.NOTE
        this.publicId     = response.publicId
        this.text         = response.text
        this.privacy      = response.privacy
        this.reported     = response.reported
        this.date         = DateTimeUtils.formattedDate(response.date)
        // When true, response.hafizResponse is not read and the author comes from HafizSettings
        // through Hafiz().
        if (isAppHafiz) {
            this.hafiz    = Hafiz()
        }
        else {
            this.hafiz    = Hafiz(response.hafizResponse)
        }
        this.verse        = Verse(response.verseResponse)
        response.photosResponse?.forEach {
            photos.add(Photo(it))
        }
        this.commentsCount= response.commentsCount
    }
}
