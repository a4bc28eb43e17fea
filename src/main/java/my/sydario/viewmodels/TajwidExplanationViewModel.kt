/*
 * Shows one tajwid rule explanation as a row that spans the full grid width: a chip carries the
 * rule title, its background colour comes from the rule string through rawColorFromRule, and the
 * explanation text sits under it.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.content.res.ColorStateList
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.chip.Chip

import my.sydario.R
import my.sydario.Utils.rawColorFromRule
import my.sydario.models.TajwidExplanation

class TajwidExplanationViewModel(private val activity: Activity, private val rule: String, private val tajwidExplanation: TajwidExplanation) :
        EpoxyModelWithHolder<TajwidExplanationViewModel.TajwidButtonViewHolder>() {

    override fun getDefaultLayout(): Int = R.layout.viewmodel_tajwid_explanation

    override fun bind(holder: TajwidButtonViewHolder) {
        holder.chip.setChipText(tajwidExplanation.title)
        // ColorStateList.valueOf gives the chip one colour for every state, so pressed or checked
        // chips keep the rule colour.
        holder.chip.chipBackgroundColor = ColorStateList.valueOf(rawColorFromRule(rule))
        holder.explanation.text = tajwidExplanation.explanation
    }

    class TajwidButtonViewHolder : BaseEpoxyHolder() {
        val chip: Chip by bind(R.id.button_title)
        val explanation: TextView by bind(R.id.explanation)
    }

    /**
     * Taking every span keeps each explanation on its own row, whatever the grid column count.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): TajwidButtonViewHolder = TajwidButtonViewHolder()
}
