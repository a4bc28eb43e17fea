/*
 * Turns a comment note response into a model, formatting its date through DateTimeUtils and
 * wrapping the nested hafiz response in a Hafiz.
 */
package my.sydario.models

import my.sydario.Utils.DateTimeUtils
import my.sydario.networking.response.CommentNoteResponse

class CommentNote {
    var publicId: String
    var text: String
    var date: String
    var hafiz: Hafiz

    constructor(response: CommentNoteResponse) {
        this.publicId = response.publicId
        this.text = response.text
        this.date = DateTimeUtils.formattedDate(response.date)
        this.hafiz = Hafiz(response.hafizResponse)
    }
}
