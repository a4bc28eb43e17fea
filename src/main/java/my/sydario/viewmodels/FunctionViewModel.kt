/*
 * Renders one feature card from an image resource, a Function's title and description, and a click
 * listener. Bind fills each view from these values and picks which right-side spacer shows, based
 * on the Function's lastIndex flag.
 */
package my.sydario.viewmodels

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R
import my.sydario.models.Function

class FunctionViewModel(private val imageId: Int,
                        private val function: Function,
                        private val onClickListener: View.OnClickListener)
    : EpoxyModelWithHolder<FunctionViewModel.ViewHolder>() {

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_function
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        // Returns every span, so the card fills its row's full width.
        return totalSpanCount
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun bind(holder: ViewHolder) {
        // The drawable is resolved from the image view's own context, so no Activity has to be
        // held by this model.
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.imageView.context, imageId))
        holder.title.text = function.title
        holder.description.text = function.description
        // The listener goes on the background layout, so a tap anywhere on the card runs it.
        holder.background.setOnClickListener(onClickListener)

        // Both spacers are set on every bind, because a recycled holder may still show the other
        // card's state. The last card shows the end spacer, and every other card shows the normal
        // right spacer.
        if (function.lastIndex) {
            holder.rightMarginEnd.visibility = View.VISIBLE
            holder.rightMargin.visibility = View.GONE
        } else {
            holder.rightMarginEnd.visibility = View.GONE
            holder.rightMargin.visibility = View.VISIBLE
        }
    }

    class ViewHolder : BaseEpoxyHolder() {
        val background: LinearLayout by bind(R.id.background)
        val imageView: ImageView by bind(R.id.image_view)
        val title: TextView by bind(R.id.title)
        val description: TextView by bind(R.id.description)
        val rightMargin: View by bind(R.id.right_margin)
        val rightMarginEnd: View by bind(R.id.right_margin_end)
    }
}
