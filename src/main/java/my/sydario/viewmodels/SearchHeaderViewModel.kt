/*
 * Shows a full-width search header in an Epoxy list. It binds a message and a quoted keyword into
 * the views of viewmodel_search_header and hides whichever of the two is not valid.
 */
package my.sydario.viewmodels

import android.view.View
import android.widget.TextView

import com.airbnb.epoxy.EpoxyModelWithHolder

import my.sydario.R
import my.sydario.Utils.isValid

abstract class SearchHeaderViewModel(protected val message: String, protected val keyword: String) : EpoxyModelWithHolder<SearchHeaderViewModel.EmptyDataViewHolder>() {

    /**
     * Both texts are set before visibility is decided. Each branch sets visibility explicitly, so
     * a recycled holder never keeps the state of an earlier model. A keyword of mercy is shown as
     * 'mercy'.
     */
    override fun bind(holder: EmptyDataViewHolder) {
        holder.messageTextView.text = message
        holder.keywordTextView.text = "'$keyword'"

        if (!message.isValid()) {
            holder.messageTextView.visibility = View.GONE
        } else {
            holder.messageTextView.visibility = View.VISIBLE
        }

        if (!keyword.isValid()) {
            holder.keywordTextView.visibility = View.GONE
        } else {
            holder.keywordTextView.visibility = View.VISIBLE
        }

    }

    override fun createNewHolder(): EmptyDataViewHolder {
        return EmptyDataViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_search_header
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    class EmptyDataViewHolder : BaseEpoxyHolder() {
        val messageTextView: TextView by bind(R.id.text_message)
        val keywordTextView: TextView by bind(R.id.text_keyword)
    }
}
