/*
 * Copies the id and url of one PhotoResponse into a plain model.
 */
package my.sydario.models

import my.sydario.networking.response.PhotoResponse

class Photo {
    var id    = 0
    var url   = ""

    constructor (response : PhotoResponse) {
        this.id     = response.id
        this.url    = response.url
    }
}
