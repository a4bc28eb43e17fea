/*
 * A full-width row shows one tajwid rule as a coloured chip. Its label and colour are derived from
 * the rule string, and a tap sends the rule either to Utils.showWaqaf or to
 * TajwidExplainationActivity.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.chip.Chip
import my.sydario.R
import my.sydario.Utils.Utils
import my.sydario.Utils.convertTajwidName
import my.sydario.Utils.rawColorFromRule
import my.sydario.screens.TajwidExplainationActivity

class TajwidButtonViewModel(private val activity: Activity, private val rule: String): EpoxyModelWithHolder<TajwidButtonViewModel.TajwidButtonViewHolder>(){

    class TajwidButtonViewHolder : BaseEpoxyHolder() {
        val chip by bind<Chip>(R.id.button_title)
    }

    override fun bind(holder: TajwidButtonViewHolder) {
        holder.chip.setChipText(convertTajwidName(rule, activity))
        holder.chip.setChipBackgroundColor(ColorStateList.valueOf(rawColorFromRule(rule)))
        holder.chip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The rule is parsed as an integer on every click. Numbers above 20 go to
                // showWaqaf, and 20 or below open the explanation screen. A rule that isn't
                // numeric throws NumberFormatException here.
                if(rule.toInt() > 20) {
                    Utils.showWaqaf(activity, rule)
                } else {
                    TajwidExplainationActivity.open(activity, rule)
                }
            }
        })
    }

    override fun createNewHolder(): TajwidButtonViewHolder {
        return TajwidButtonViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_tajwid_button
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
}
