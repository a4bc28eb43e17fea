/*
 * A chart marker that, when a chart entry is highlighted, turns the entry's value back into an
 * amount of time and shows it in a text view. The view is drawn centred above the touched point.
 */
package my.sydario.widgets

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import my.sydario.R
import my.sydario.Utils.ActivityUtils
import my.sydario.models.Activity

class RadarMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)

    init {
        val tf: Typeface = Typeface.createFromAsset(context.assets, "fonts/OpenSans-Light.ttf")
        tvContent.typeface = tf
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // set your content based on the entry
        val activities: MutableList<Activity>? = ActivityUtils.getActivities
        // The largest timeSpent among all activities is the 100 scale point. It stays 0.0 when the
        // list is null or empty, so every label then reads zero.
        var max = 0.0
        activities?.forEach {
            if (it.timeSpent > max) {
                max = it.timeSpent
            }
        }
        // The entry's y value is taken as a percentage of max. For example, with max 7200 and y 50
        // the value is 3600, and 3600/60 = 60 is not over 60, so the label is "60.00 minit". With
        // y 100 the value is 7200, 7200/60 = 120 is over 60, and the label is 7200/3600 = "2.00
        // jam".
        val minsSpent = e.y / 100 * max
        if (minsSpent / 60 > 60) {
            tvContent.text = String.format("%1.2f jam", (minsSpent / 60) / 60)
        } else {
            tvContent.text = String.format("%1.2f minit", (minsSpent / 60))
        }

        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF? {
        // Shifting by half the width centres the marker horizontally, and shifting by the full
        // height plus 10 px places it just above the point.
        return MPPointF((-(width / 2)).toFloat(), (-height - 10).toFloat())
    }


}
