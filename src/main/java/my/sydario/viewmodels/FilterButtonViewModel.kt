/*
 * Shows one word as a full-width filter button, styled with its spannable text and the me_quran
 * font loaded from assets.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Typeface
import android.widget.TextView
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R
import my.sydario.models.Word

class FilterButtonViewModel(private var activity: Activity,
                            private var word: Word) : EpoxyModelWithHolder<FilterButtonViewModel.FilterButtonViewHolder>() {

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_filter_button
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): FilterButtonViewHolder {
        return FilterButtonViewHolder()
    }

    override fun bind(holder: FilterButtonViewHolder) {
        // Setting the buffer type to SPANNABLE keeps the word's spans, so its styling shows in the
        // button.
        holder.textView.setText(word.spannable, TextView.BufferType.SPANNABLE)

        // The font is loaded again from the assets on every bind; nothing caches it between
        // buttons.
        val typeface = Typeface.createFromAsset(activity.assets, "fonts/me_quran.ttf")
        holder.textView.typeface = typeface
    }

    class FilterButtonViewHolder : BaseEpoxyHolder() {
        val textView: TextView by bind(R.id.text)
    }


}
