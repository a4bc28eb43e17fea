/*
 * Full-width Epoxy loading item whose frame layout size is chosen by a SpinnerType given at
 * construction. The no-argument constructor leaves the type at NORMAL.
 */
package my.sydario.viewmodels

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

import com.airbnb.epoxy.EpoxyModelWithHolder

import my.sydario.R

class SpinnerViewModel : EpoxyModelWithHolder<SpinnerViewModel.SpinnerViewHolder> {

    enum class SpinnerType {
        NORMAL, FULLSCREEN, HORIZONTAL
    }

    private var type: SpinnerType = SpinnerType.NORMAL

    constructor() {

    }

    constructor(type: SpinnerType) {
        this.type = type
    }

    override fun bind(holder: SpinnerViewHolder) {
        // NORMAL keeps the layout params inflated from viewmodel_spinner. FULLSCREEN makes the
        // frame fill its parent both ways, and HORIZONTAL fills the height while wrapping the
        // width to its content.
        when (type) {
            SpinnerType.NORMAL -> {
            }
            SpinnerType.FULLSCREEN -> {
                holder.frameLayout.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }
            SpinnerType.HORIZONTAL -> {
                holder.frameLayout.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            }
        }

    }

    override fun createNewHolder(): SpinnerViewHolder {
        return SpinnerViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_spinner
    }

    /**
     * Spans the whole row, so in a three-span grid this returns 3.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    class SpinnerViewHolder : BaseEpoxyHolder() {
        val frameLayout: FrameLayout by bind(R.id.layout_frame)
    }
}
