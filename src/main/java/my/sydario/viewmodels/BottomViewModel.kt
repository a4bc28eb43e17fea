/*
 * Renders the footer row of an Epoxy list, spanning the full grid width. The swipe hint can be
 * shown or removed for each instance, and its arrows and text take the verse font colour from
 * CurrentData each time the row is bound.
 */
package my.sydario.viewmodels

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

import my.sydario.R
import my.sydario.Utils.CurrentData

class BottomViewModel(private val showSwipeLayout: Boolean) : EpoxyModelWithHolder<BottomViewModel.BottomViewHolder>() {

    override fun bind(holder: BottomViewHolder) {
        // GONE removes the swipe hint's space entirely, so without it the footer collapses to its
        // other content.
        if (showSwipeLayout) {
            holder.swipeLayout.visibility = View.VISIBLE
        } else {
            holder.swipeLayout.visibility = View.GONE
        }

        // The colour is read from CurrentData on every bind, so a rebind picks up a changed verse
        // font colour.
        holder.left.setColorFilter(CurrentData.fontVerseColor)
        holder.right.setColorFilter(CurrentData.fontVerseColor)
        holder.text.setTextColor(CurrentData.fontVerseColor)
    }

    override fun createNewHolder(): BottomViewHolder {
        return BottomViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_bottom
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    class BottomViewHolder : BaseEpoxyHolder() {
        val swipeLayout: LinearLayout by bind(R.id.swipe_layout)
        val left: ImageView by bind(R.id.left)
        val text: TextView by bind(R.id.text)
        val right: ImageView by bind(R.id.right)
    }

}
