/*
 * Lists tajwid explanations, with one row per addTajwid call, each pairing the rule string with
 * its TajwidExplanation, in call order.
 */
package my.sydario.adapters

import android.app.Activity

import com.airbnb.epoxy.EpoxyAdapter

import my.sydario.models.TajwidExplanation
import my.sydario.viewmodels.TajwidExplanationViewModel

class TajwidExplainationAdapter(private val activity: Activity) : EpoxyAdapter() {

    fun addTajwid(rule: String, tajwidExplanation: TajwidExplanation) {
        addModel(TajwidExplanationViewModel(activity, rule, tajwidExplanation))
    }
}
