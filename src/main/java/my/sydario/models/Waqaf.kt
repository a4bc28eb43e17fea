/*
 * Wraps a WaqafResponse, keeping only its code string.
 */
package my.sydario.models

import my.sydario.networking.response.WaqafResponse

class Waqaf {

    var code: String = ""

    constructor(response: WaqafResponse) {
        this.code = response.code
    }
}
