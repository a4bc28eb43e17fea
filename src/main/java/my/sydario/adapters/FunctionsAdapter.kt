/*
 * Appends one Epoxy row for each addFunction call, pairing an image resource id and a Function
 * with the caller's click listener; rows stay in call order.
 */
package my.sydario.adapters

import android.app.Activity
import android.view.View
import com.airbnb.epoxy.EpoxyAdapter
import my.sydario.models.Function
import my.sydario.viewmodels.FunctionViewModel

class FunctionsAdapter(private val activity: Activity) : EpoxyAdapter() {

    fun addFunction(imageId: Int, function: Function, onClickListener: View.OnClickListener) {
        val model = FunctionViewModel(imageId, function, onClickListener)
        addModel(model)
    }
}
