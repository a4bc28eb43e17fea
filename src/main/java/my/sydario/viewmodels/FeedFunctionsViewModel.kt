/*
 * Builds a full-width feed row holding a horizontal list of four feature cards, each with an
 * image, a title and description, and a click action. On bind it sets up a new horizontal layout
 * manager, fills a FunctionsAdapter once per model instance, attaches that adapter, and resets the
 * spacing decoration. The notes and weekly-read cards open HafizDetailsActivity for the stored
 * user name, but anonymous users get a login snackbar instead. The two Mathurat cards open their
 * own activities directly.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.R
import my.sydario.Utils.DisplayUtils
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.Utils
import my.sydario.adapters.FunctionsAdapter
import my.sydario.models.Function
import my.sydario.screens.mathurat.MathuratActivity
import my.sydario.screens.mathurat.MathuratSugraActivity
import my.sydario.screens.navigation.HafizDetailsActivity
import my.sydario.widgets.SpacesItemDecoration

abstract class FeedFunctionsViewModel(private val activity: Activity) : EpoxyModelWithHolder<FeedFunctionsViewModel.ViewHolder>() {
    /**
     * Kept across binds so the four cards are added only once per model instance; a fresh adapter
     * each bind would rebuild every entry.
     */
    private var adapter: FunctionsAdapter? = null

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_feed_functions
    }

    /**
     * Returns every span so the row fills the grid's whole width, e.g. 2 of 2 spans.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    /**
     * Lets Epoxy save and restore the row's view state when the view is recycled, such as the
     * horizontal scroll position.
     */
    override fun shouldSaveViewState(): Boolean {
        return true
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun bind(holder: ViewHolder) {
        // A new layout manager is made on every bind because the holder's RecyclerView may be a
        // recycled view.
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        holder.recyclerView.layoutManager = layoutManager
        holder.recyclerView.setHasFixedSize(false)

        // The adapter is null only on the first bind of this model; later binds reuse the filled
        // adapter.
        if (adapter == null) {
            adapter = FunctionsAdapter(activity)

            adapter?.addFunction(R.drawable.bg_nota,
                Function(activity.getString(R.string.popular_feature_notes_title), activity.getString(R.string.popular_feature_notes_description)),
                View.OnClickListener {
                    // Checked on each click, not at build time, so it follows a login or logout
                    // that happens after the adapter was created.
                    if (HafizSettings.isAnonymousUser) {
                        Utils.showLoginSnackbar(activity)
                    } else {
                        HafizDetailsActivity.open(activity, HafizSettings.hafizUserName)
                    }
                })
            adapter?.addFunction(R.drawable.bg_mathurat,
                Function(activity.getString(R.string.popular_feature_mathurat_sugra_title), activity.getString(R.string.popular_feature_mathurat_sugra_description)),
                View.OnClickListener {
                    MathuratSugraActivity.open(activity)
                })
            adapter?.addFunction(R.drawable.bg_bacaan,
                Function(activity.getString(R.string.popular_feature_weekly_read_title), activity.getString(R.string.popular_feature_weekly_read_description)),
                View.OnClickListener {
                    if (HafizSettings.isAnonymousUser) {
                        Utils.showLoginSnackbar(activity)
                    } else {
                        HafizDetailsActivity.open(activity, HafizSettings.hafizUserName)
                    }
                })
            // Only this fourth and last entry passes true as a third Function argument.
            adapter?.addFunction(R.drawable.bg_mathurat,
                Function(activity.getString(R.string.popular_feature_mathurat_kubra_title), activity.getString(R.string.popular_feature_mathurat_kubra_description), true),
                View.OnClickListener {
                    MathuratActivity.open(activity)
                })
        }

        // The cached adapter is attached again on each bind, because the holder's view may have
        // been recycled from another model.
        holder.recyclerView.adapter = adapter

        // Drop decorations from earlier binds so the spacing is not added twice
        while (holder.recyclerView.itemDecorationCount > 0) {
            holder.recyclerView.removeItemDecorationAt(0)
        }
        // The 16 dp spacing is converted to pixels for the device's screen density before it is
        // given to the decoration.
        holder.recyclerView.addItemDecoration(SpacesItemDecoration(DisplayUtils.dpToPx(activity, 16)))
    }

    class ViewHolder : BaseEpoxyHolder() {
        val recyclerView: RecyclerView by bind(R.id.recycler_view)
    }
}
