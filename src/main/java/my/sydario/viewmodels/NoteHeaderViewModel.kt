/*
 * Shows a section title with an optional switch button as an Epoxy list item. The switch is
 * visible only when clickListener is set before bind, and it then shows filterText as its label;
 * otherwise it is hidden. The class is abstract, so a subclass must be created to use it.
 */
package my.sydario.viewmodels

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

import my.sydario.R

abstract class NoteHeaderViewModel(private val title: String) :
        EpoxyModelWithHolder<
                NoteHeaderViewModel.ViewHolder
                >() {

        var clickListener: View.OnClickListener? = null
        // Label for the switch, used only when clickListener is non-null. reset() clears it to
        // null.
        var filterText: String? = "Semua"

        override fun bind(holder: ViewHolder) {
                holder.textTitle.text = title
                if (clickListener != null) {
                        holder.switchButton.visibility = View.VISIBLE
                        holder.switchButton.setOnClickListener(clickListener)
                        holder.switchButton.text = filterText
                } else {
                        holder.switchButton.visibility = View.GONE
                        // The listener is cleared as well as hidden because the holder may have
                        // been reused from a model that set one.
                        holder.switchButton.setOnClickListener(null)
                }
        }

        override fun createNewHolder(): ViewHolder {
                return ViewHolder()
        }

        override fun getDefaultLayout(): Int {
                return R.layout.viewmodel_note_header
        }

        class ViewHolder : BaseEpoxyHolder() {
                val textTitle: TextView by bind(R.id.text_title)
                val switchButton: TextView by bind(R.id.button_switch)
        }

        // A full-width span puts the header on its own row above the items it titles.
        override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
                return totalSpanCount
        }
}
