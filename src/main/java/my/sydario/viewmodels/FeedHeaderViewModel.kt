/*
 * Shows a full-width section header in the feed, setting the title given to the constructor on
 * each bind.
 */
package my.sydario.viewmodels

import android.widget.TextView
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R

abstract class FeedHeaderViewModel(private val title: String) : EpoxyModelWithHolder<FeedHeaderViewModel.ViewHolder>() {

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_feed_header
    }

    /**
     * Takes every span, so the header sits alone on its row.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun bind(holder: ViewHolder) {
        holder.textTitle.text = title
    }

    class ViewHolder : BaseEpoxyHolder() {
        val textTitle: TextView by bind(R.id.text_title)
    }

}
