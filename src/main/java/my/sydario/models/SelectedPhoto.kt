/*
 * Wraps a picked Image, using its path as the id; index starts at zero.
 */
package my.sydario.models

import com.esafirm.imagepicker.model.Image

class SelectedPhoto(image: Image) {

    var index: Int = 0
    var id: String = ""
    var image: Image

    init {
        this.id = image.path
        this.image = image
    }
}
