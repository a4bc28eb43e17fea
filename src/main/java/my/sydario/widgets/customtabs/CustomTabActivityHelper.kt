package my.sydario.widgets.customtabs

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

object CustomTabActivityHelper {

    /**
     * Opens url in a custom tab, or with a plain ACTION_VIEW intent when no browser on the device
     * supports custom tabs.
     */
    fun openCustomTab(activity: Activity, url: String, customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().build()) {
        val uri = Uri.parse(url)
        if (CustomTabsClient.getPackageName(activity, null) == null) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            customTabsIntent.launchUrl(activity, uri)
        }
    }
}
