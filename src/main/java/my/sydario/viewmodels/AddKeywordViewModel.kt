/*
 * Epoxy model for a full-width row inflated from viewmodel_add_keyword. createNewHolder supplies a
 * BottomViewHolder whose background view is found lazily on first access, and each bind routes
 * taps on that background to the listener passed to the constructor.
 */
package my.sydario.viewmodels

import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R
import android.widget.RelativeLayout

class AddKeywordViewModel(
    private val onClickListener: View.OnClickListener
) : EpoxyModelWithHolder<AddKeywordViewModel.BottomViewHolder>() {

    override fun getDefaultLayout() = R.layout.viewmodel_add_keyword

    override fun bind(holder: BottomViewHolder) {
        holder.background.setOnClickListener(onClickListener)
    }

    /**
     * Taking every span makes the row fill a whole line in a grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount
    override fun createNewHolder() = BottomViewHolder()

    class BottomViewHolder : BaseEpoxyHolder() {
        val background: RelativeLayout by bind(R.id.background)
    }
}
