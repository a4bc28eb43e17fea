/*
 * Lists tajwid rules, with one button row per addTajwid call, in call order.
 */
package my.sydario.adapters

import android.app.Activity

import com.airbnb.epoxy.EpoxyAdapter

import my.sydario.viewmodels.TajwidButtonViewModel

class TajwidAdapter(private val activity: Activity): EpoxyAdapter() {

    fun addTajwid(rule: String) {
        addModel(TajwidButtonViewModel(activity, rule))
    }
}
