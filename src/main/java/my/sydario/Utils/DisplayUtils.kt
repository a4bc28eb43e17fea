/*
 * Converts dp to pixels by screen density, truncating: 10dp at 2.75 is 27.
 */
package my.sydario.Utils

import android.content.Context

object DisplayUtils {

    fun dpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
