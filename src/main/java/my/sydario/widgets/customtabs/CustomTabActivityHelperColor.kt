/*
 * Builds a custom-tabs intent with the given toolbar color and opens it through
 * CustomTabActivityHelper.
 */
package my.sydario.widgets.customtabs

import android.app.Activity
import android.graphics.Color

import androidx.browser.customtabs.CustomTabsIntent

object CustomTabActivityHelperColor {

    /**
     * Like CustomTabActivityHelper.openCustomTab, with the toolbar in color, e.g. "#00796B".
     */
    fun open(activity: Activity, url: String, color: String) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so nothing
        // opens.
        val customTabsIntent = CustomTabsIntent.Builder().setToolbarColor(Color.parseColor(color)).build()
        CustomTabActivityHelper.openCustomTab(activity, url, customTabsIntent)
    }
}
