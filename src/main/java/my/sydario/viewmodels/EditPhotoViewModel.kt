/*
 * Abstract Epoxy model for one selected photo in an editing list. bind shows the image from its
 * local file path, a 1-based position number and a delete button. The caller sets index and
 * clickListener before binding, and arrangeable decides whether the number is visible.
 */
package my.sydario.viewmodels

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.facebook.drawee.view.SimpleDraweeView

import java.io.File

import my.sydario.R
import my.sydario.models.SelectedPhoto

abstract class EditPhotoViewModel(val photo: SelectedPhoto, private val arrangeable: Boolean)
    : EpoxyModelWithHolder<EditPhotoViewModel.ViewHolder>() {
    /**
     * This is a zero-based position set by the caller, and bind shows index + 1, so 0 displays as
     * 1.
     */
    var index: Int = 0
    var clickListener: View.OnClickListener? = null

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_edit_photo
    }

    class ViewHolder : BaseEpoxyHolder() {
        val photo by bind<SimpleDraweeView>(R.id.photo)
        val arrangement by bind<TextView>(R.id.arrangement)
        val buttonDelete by bind<ImageView>(R.id.delete_button)
    }

    override fun bind(holder: ViewHolder) {
        val imageFile = File(photo.image.path)
        holder.photo.setImageURI(Uri.fromFile(imageFile))
        holder.arrangement.text = (index + 1).toString()
        // A null clickListener clears any listener left over on a recycled holder.
        holder.buttonDelete.setOnClickListener(clickListener)
        if (arrangeable) {
            holder.arrangement.visibility = View.VISIBLE
        } else {
            holder.arrangement.visibility = View.GONE
        }
    }
}
