/*
 * Renders one Sahabat entry as an item of a horizontal list, showing an image or a placeholder, a
 * title and a description, with a tap that opens the entry's redirect page. bind picks between the
 * remote image and the placeholder according to whether imageUrl passes isValid. Taps are sent
 * either to an external app or to a coloured custom tab. bind also switches between two trailing
 * spacer views so that the last entry gets the end spacing.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.facebook.drawee.view.SimpleDraweeView
import my.sydario.R
import my.sydario.Utils.isValid
import my.sydario.models.Sahabat
import my.sydario.widgets.customtabs.CustomTabActivityHelperColor

class SahabatViewModel(private val activity: Activity, private val sahabat: Sahabat) : EpoxyModelWithHolder<SahabatViewModel.ViewHolder>() {
    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_sahabat
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    class ViewHolder : BaseEpoxyHolder() {
        val background: LinearLayout by bind(R.id.background)
        val imageView: SimpleDraweeView by bind(R.id.image_view)
        val imageViewEmpty: ImageView by bind(R.id.image_view_empty)
        val title: TextView by bind(R.id.title)
        val description: TextView by bind(R.id.description)
        val rightMargin: View by bind(R.id.right_margin)
        val rightMarginEnd: View by bind(R.id.right_margin_end)
    }

    override fun bind(holder: ViewHolder) {
        // After bind exactly one of the two image views is visible; both branches set both
        // visibilities so a reused holder does not keep the other state.
        if (sahabat.imageUrl.isValid()) {
            val uri = Uri.parse(sahabat.imageUrl)
            holder.imageView.setImageURI(uri, null)
            holder.imageView.visibility = View.VISIBLE
            holder.imageViewEmpty.visibility = View.GONE
        } else {
            holder.imageViewEmpty.visibility = View.VISIBLE
            holder.imageView.visibility = View.GONE
        }

        holder.title.text = sahabat.title
        holder.description.text = sahabat.description

        holder.background.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A tap does nothing when redirectPageUrl fails isValid. When explainPageUrl
                // equals open_external, the URL goes to the system through an ACTION_VIEW intent;
                // any other value opens it in a custom tab tinted with tabBarColor.
                if (sahabat.redirectPageUrl.isValid()) {
                    if (sahabat.explainPageUrl == "open_external") {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sahabat.redirectPageUrl)))
                    } else {
                        CustomTabActivityHelperColor.open(activity, sahabat.redirectPageUrl, sahabat.tabBarColor)
                    }
                }
            }
        })

        // lastIndex decides which spacer is shown; for example, the final entry shows
        // rightMarginEnd and hides rightMargin, while every other entry does the opposite.
        if (sahabat.lastIndex) {
            holder.rightMarginEnd.visibility = View.VISIBLE
            holder.rightMargin.visibility = View.GONE
        } else {
            holder.rightMarginEnd.visibility = View.GONE
            holder.rightMargin.visibility = View.VISIBLE
        }
    }
}
