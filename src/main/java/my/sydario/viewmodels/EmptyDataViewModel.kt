/*
 * Epoxy list item showing an empty-state message with an optional image and action button, all
 * fixed by constructor values. bind sizes the row from the layout type, then shows or hides each
 * child depending on whether its value was supplied, setting visibility both ways so a recycled
 * holder never keeps an earlier row's state.
 */
package my.sydario.viewmodels

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import my.sydario.R

@EpoxyModelClass
abstract class EmptyDataViewModel @JvmOverloads constructor(

    private val message: String?,

    @DrawableRes
    private val imageId: Int = 0,

    private val buttonTitle: String? = null,

    private val buttonClickListener: View.OnClickListener? = null,

    private val type: LayoutType = LayoutType.NORMAL): EpoxyModelWithHolder<EmptyDataViewModel.EmptyDataViewHolder>() {

    override fun bind(holder: EmptyDataViewHolder) {

        // FULLSCREEN fills the parent in both directions; NORMAL fills the width but wraps its
        // content's height.
        when(type) {

            LayoutType.FULLSCREEN -> holder.frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

            LayoutType.NORMAL -> holder.frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }

        // A null message hides the text; an empty string still leaves it visible.
        message?.let {
            holder.detailTextView.text = it
            holder.detailTextView.visibility = View.VISIBLE

        } ?: run {

            holder.detailTextView.visibility = View.GONE
        }

        // Zero means no image, matching the default value of imageId.
        if (imageId != 0) {

            holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.imageView.context, imageId))
            holder.imageView.visibility = View.VISIBLE

        } else {

            holder.imageView.visibility = View.GONE
        }

        buttonTitle?.let {

            holder.button.text = it
            holder.button.visibility = View.VISIBLE

            // Set before the null check so that a null listener also clears one left on a recycled
            // button; with a title but no listener the button stays hidden.
            holder.button.setOnClickListener(buttonClickListener)

            buttonClickListener ?: run {

                holder.button.visibility = View.GONE
            }

        } ?: run {
            holder.button.visibility = View.GONE
        }
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_empty_data
    }

    /**
     * Spans every column so the item takes a whole row in a grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): EmptyDataViewHolder {
        return EmptyDataViewHolder()
    }

    class EmptyDataViewHolder: BaseEpoxyHolder() {

        val frameLayout: FrameLayout by bind(R.id.frame_layout)
        val imageView: ImageView by bind(R.id.image_view)
        val detailTextView: TextView by bind(R.id.text_message)
        val button: Button by bind(R.id.button)
    }

    enum class LayoutType {

        NORMAL,
        FULLSCREEN
    }
}
