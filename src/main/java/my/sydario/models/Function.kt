/*
 * Plain holder for a title, a description and a lastIndex flag that defaults to false.
 */
package my.sydario.models

class Function {
    var title: String = ""
    var description: String = ""
    var lastIndex: Boolean = false

    constructor(title: String, description: String, lastIndex: Boolean = false) {
        this.title = title
        this.description = description
        this.lastIndex = lastIndex
    }
}
