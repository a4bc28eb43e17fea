package my.sydario.adapters

import android.app.Activity

import com.airbnb.epoxy.EpoxyAdapter

import my.sydario.models.Sahabat
import my.sydario.viewmodels.SahabatExplainViewModel
import my.sydario.viewmodels.SahabatViewModel

/**
 * Rows appear in call order, so the explanation card lands wherever addExplanation is called.
 */
class SahabatsAdapter(private val activity: Activity) : EpoxyAdapter() {

    fun addSahabat(sahabat: Sahabat) {
        addModel(SahabatViewModel(activity, sahabat))
    }

    fun addExplanation() {
        addModel(SahabatExplainViewModel(activity))
    }
}
