/*
 * Hosts a horizontally scrolling list of Sahabat entries inside one full-width row of the outer
 * list. Callers must fill sahabatItems before the first bind. bind copies the items into a
 * SahabatsAdapter once and reuses that adapter on later binds. Because shouldSaveViewState returns
 * true, Epoxy keeps the inner list's scroll state when the row is recycled.
 */
package my.sydario.viewmodels

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R
import my.sydario.Utils.DisplayUtils
import my.sydario.adapters.SahabatsAdapter
import my.sydario.models.Sahabat
import my.sydario.widgets.SpacesItemDecoration

abstract class SahabatsViewModel(private val activity: Activity) : EpoxyModelWithHolder<SahabatsViewModel.ViewHolder>() {
    private var adapter: SahabatsAdapter? = null
    var sahabatItems: ArrayList<Sahabat> = ArrayList()

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_feed_sahabats
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun shouldSaveViewState(): Boolean {
        return true
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    class ViewHolder : BaseEpoxyHolder() {
        val recyclerView: RecyclerView by bind(R.id.recycler_view)
    }

    override fun bind(holder: ViewHolder) {
        // A fresh horizontal layout manager is set on every bind, because the holder's
        // RecyclerView may be a reused view.
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        holder.recyclerView.layoutManager = linearLayoutManager
        holder.recyclerView.setHasFixedSize(false)

        // The adapter is created only on the first bind, so items added to sahabatItems afterwards
        // are not shown; reusing it means the inner list is not rebuilt each time the row is
        // rebound.
        if (adapter == null) {
            adapter = SahabatsAdapter(activity)
            for (sahabat in sahabatItems) {
                adapter?.addSahabat(sahabat)
            }
        }

        holder.recyclerView.adapter = adapter

        // Drop decorations from earlier binds so the spacing is not stacked
        while (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        // Spacing is given as 16 dp and converted to pixels through DisplayUtils.dpToPx for this
        // activity's display.
        holder.recyclerView.addItemDecoration(SpacesItemDecoration(DisplayUtils.dpToPx(activity, 16)))
    }
}
