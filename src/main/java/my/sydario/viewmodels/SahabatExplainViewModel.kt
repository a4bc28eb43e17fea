/*
 * Binds a static card whose only behaviour is a click handler that opens a language-specific web
 * page. The card spans every column of the grid, and nothing is loaded or shown until the user
 * taps it.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.airbnb.epoxy.EpoxyModelWithHolder
import my.sydario.Constants
import my.sydario.R
import my.sydario.Utils.UserSettings
import my.sydario.widgets.customtabs.CustomTabActivityHelper

/**
 * A full-width card that opens the sahabat-sydario web page in a custom tab.
 */
class SahabatExplainViewModel(private val activity: Activity) : EpoxyModelWithHolder<SahabatExplainViewModel.ViewHolder>() {
    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_explain_sahabat
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun bind(holder: ViewHolder) {
        holder.background.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The URL is built on each tap, so the value UserSettings.userAppLanguage returns
                // at that moment becomes the language query parameter, and a language change needs
                // no rebind.
                CustomTabActivityHelper.openCustomTab(activity, "${Constants.WEB_URL}/sahabat-sydario?language=${UserSettings.userAppLanguage}")
            }
        })
    }

    class ViewHolder : BaseEpoxyHolder() {
        val background: RelativeLayout by bind(R.id.background)
    }
}
