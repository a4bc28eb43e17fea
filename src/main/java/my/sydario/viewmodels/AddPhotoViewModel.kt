/*
 * Abstract Epoxy model with an add-photo card inside a container. Bind reads the two public fields
 * at that moment, wiring the card to clickListener and showing or hiding the container, so later
 * changes appear only on the next bind.
 */
package my.sydario.viewmodels

import android.view.View
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R

abstract class AddPhotoViewModel: EpoxyModelWithHolder<AddPhotoViewModel.ViewHolder>() {
    var clickListener: View.OnClickListener? = null
    var showButton: Boolean = false

    override fun bind( holder: ViewHolder) {
        // A null listener removes any earlier one from the recycled view.
        holder.addPhotoButton.setOnClickListener(clickListener)
        // GONE rather than INVISIBLE, so a hidden container takes no space.
        if (showButton) holder.container.setVisibility(View.VISIBLE) else holder.container.setVisibility(View.GONE)
    }

    override fun createNewHolder() = ViewHolder()

    class ViewHolder : BaseEpoxyHolder() {
        val addPhotoButton: CardView by bind(R.id.add_photo)
        val container: RelativeLayout by bind(R.id.container)
    }
}
