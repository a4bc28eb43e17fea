/*
 * Shares a link through the system share sheet as plain text, and shows a long toast instead when
 * no chooser intent is obtained.
 */
package my.sydario.Utils

import android.content.Context
import android.content.Intent
import android.widget.Toast

import my.sydario.R

object ShareUtils {

    fun shareLink(context: Context, url: String) {

        val subject = context.getString(R.string.email_subject_share_link)

        // The shared link comes first, followed by a fixed line with the app download address.
        val shareBody = " $url \n\n" +
                "\n" +
                "Muat turun aplikasi di: \n" +
                "http://onelink.to/example"

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.apply {
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, shareBody)
            // The subject also serves as the share title.
            putExtra(Intent.EXTRA_TITLE, subject)
            type = "text/plain"
        }

        val chooser = Intent.createChooser(sharingIntent, context.getString(R.string.share_link_title))
        // When the chooser is null, a toast is shown instead of starting an activity.
        if (chooser == null) {
            showUnresolvableIntentMessage(context)
        } else {
            context.startActivity(chooser)
        }
    }


    /**
     * Shows a toast when an intent cannot be resolved.
     */
    fun showUnresolvableIntentMessage(context: Context) {
        Toast.makeText(context, context.getString(R.string.share_link_error), Toast.LENGTH_LONG).show()
    }
}
