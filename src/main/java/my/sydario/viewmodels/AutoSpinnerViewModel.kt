/*
 * Abstract Epoxy model for a spinner that spans every grid column and sizes its layout_frame by
 * the SpinnerType given at construction. FULLSCREEN fills both dimensions, HORIZONTAL wraps width
 * and fills height, and NORMAL keeps whatever params the layout or an earlier bind left.
 */
package my.sydario.viewmodels

import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R

abstract class AutoSpinnerViewModel(
        private var type: SpinnerType = SpinnerType.NORMAL
) : EpoxyModelWithHolder<AutoSpinnerViewModel.SpinnerViewHolder>() {

    override fun getDefaultLayout() = R.layout.viewmodel_spinner

    override fun bind(holder: SpinnerViewHolder) {
        when (type) {
            SpinnerType.FULLSCREEN -> {
                // New LayoutParams replace the old ones entirely, dropping any margins or gravity
                // set in the layout.
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
                holder.frameLayout.layoutParams = params
            }
            SpinnerType.HORIZONTAL -> {
                val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
                holder.frameLayout.layoutParams = params
            }
            else -> {
            }
        }
    }

    /**
     * Full span gives the spinner a row of its own in a grid.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount
    override fun createNewHolder() = SpinnerViewHolder()

    enum class SpinnerType {
        NORMAL, FULLSCREEN, HORIZONTAL
    }

    class SpinnerViewHolder : BaseEpoxyHolder() {
        val frameLayout: FrameLayout by bind(R.id.layout_frame)
    }
}
