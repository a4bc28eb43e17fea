/*
 * Shows one top keyword as a chip with its display name and the click listener supplied by the
 * caller. The chip is colored by bookmarkColor when the keyword's id equals
 * CurrentData.selectedBookmarkId, and gray otherwise.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.chip.Chip
import my.sydario.R
import my.sydario.Utils.CurrentData
import my.sydario.Utils.bookmarkColor
import my.sydario.models.TopKeyword

class KeywordButtonViewModel(
        private val activity: Activity,
        private val keyword: TopKeyword,
        private val index: Int,
        private val onClickListener: View.OnClickListener)
    : EpoxyModelWithHolder<KeywordButtonViewModel.FilterButtonViewHolder>() {

    override fun bind(holder: FilterButtonViewHolder) {
        holder.chip.setChipText(keyword.nameDisplay)
        holder.chip.setOnClickListener(onClickListener)

        // The color key is the one-based position as a string, so index 0 asks bookmarkColor for
        // "1". Both branches set the background, so a recycled chip never keeps the color of a
        // previous keyword.
        if (CurrentData.selectedBookmarkId == keyword.id)
            holder.chip.chipBackgroundColor = ColorStateList
                    .valueOf(bookmarkColor((index + 1).toString()))
        else holder.chip.chipBackgroundColor = ColorStateList
                .valueOf(ContextCompat.getColor(activity, R.color.text_gray))
    }

    override fun createNewHolder(): FilterButtonViewHolder {
        return FilterButtonViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_keyword_button
    }

    class FilterButtonViewHolder : BaseEpoxyHolder() {
        val chip: Chip by bind(R.id.button_title)
    }

    /**
     * Returning the full span count makes each chip take a whole row.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

}
