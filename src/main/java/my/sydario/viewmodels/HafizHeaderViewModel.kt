/*
 * Fills a profile header for one Hafiz: the picture, the @username, a line built from origin,
 * living and working, and an about-me text. Each text field that fails isValid falls back to the
 * shared profile_empty_detail string. When the shown user matches HafizSettings.hafizUserName, the
 * username also gets an edit icon and opens EditProfileActivity on click.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.facebook.drawee.view.SimpleDraweeView
import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.isValid
import my.sydario.models.Hafiz
import my.sydario.screens.navigation.EditProfileActivity

abstract class HafizHeaderViewModel (
        private val activity: Activity,
        val hafiz: Hafiz) : EpoxyModelWithHolder<HafizHeaderViewModel.ViewHolder>() {

    override fun bind(holder: ViewHolder) {
        // The profile picture string is parsed as a URI and loaded by the drawee view.
        holder.imageUser
                .setImageURI(Uri.parse(hafiz.profilePicture), null)
        // A generated letter image from the username shows until the picture loads, or if it is
        // missing.
        holder.imageUser.hierarchy
                .setPlaceholderImage(ImageUtils.createLetterImage(activity, hafiz.username))
        holder.textUsername.text = "@${hafiz.username}"
        // The trailing space after the name separates the text from the edit icon placed to its
        // right.
        if (HafizSettings.hafizUserName == hafiz.username) {
            holder.textUsername.text = "@${hafiz.username} "
            holder.textUsername
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_edit_small, 0)
            holder.textUsername.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    EditProfileActivity.open(activity, hafiz)
                }
            })
        }

        val origin = if (hafiz.origin.isValid()) hafiz.origin
        else activity.getString(R.string.profile_empty_detail)

        val living = if (hafiz.living.isValid()) hafiz.living
        else activity.getString(R.string.profile_empty_detail)

        val working = if (hafiz.working.isValid()) hafiz.working
        else activity.getString(R.string.profile_empty_detail)

        // For example, with living missing this reads "origin • <empty text> • working", so the
        // line always has three parts.
        holder.textInfo.text = "$origin • $living • $working"

        holder.textAboutMe.text =
                if (hafiz.description.isValid()) hafiz.description
                else activity.getString(R.string.profile_empty_detail)


    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_hafiz_header
    }

    class ViewHolder : BaseEpoxyHolder() {
        val imageUser: SimpleDraweeView by bind(R.id.image_user)
        val textUsername: TextView by bind(R.id.text_user_name)
        val textInfo: TextView by bind(R.id.text_info)
        val textAboutMe: TextView by bind(R.id.text_about_me)
    }

    /**
     * Returning the full span count makes the header take a whole row.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
}
