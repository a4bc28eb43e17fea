// Stand-in for MPAndroidChart's com.github.mikephil.charting.components (served by no registry here):
// the chart's description, axes, legend and marker view, with what the stand-in RadarChart draws by.
// Sizes and offsets are in dp. It draws no description and no y-axis labels, and the legend as one
// row centred above the chart.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class Description {
    var isEnabled = true
}

/** The radar's spoke labels. */
class XAxis {
    var typeface: Typeface? = null
    var textSize = 10f
    var textColor = Color.BLACK
    var xOffset = 0f
    var yOffset = 0f
    var valueFormatter: ValueFormatter? = null
}

class YAxis {
    fun setDrawLabels(enabled: Boolean) {}
}

class Legend {
    enum class LegendVerticalAlignment { TOP }
    enum class LegendHorizontalAlignment { CENTER }
    enum class LegendOrientation { HORIZONTAL }

    var verticalAlignment = LegendVerticalAlignment.TOP
    var horizontalAlignment = LegendHorizontalAlignment.CENTER
    var orientation = LegendOrientation.HORIZONTAL
    var typeface: Typeface? = null
    var textColor = Color.BLACK
    var xEntrySpace = 6f
    var yEntrySpace = 0f
    var isDrawInsideEnabled = false

    fun setDrawInside(enabled: Boolean) {
        isDrawInsideEnabled = enabled
    }
}

/** A view inflated from layoutResource, drawn by the chart at the touched entry. */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    var chartView: RadarChart? = null

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    /** Subclasses fill in the entry's content, then call this to size the marker to it. */
    open fun refreshContent(e: Entry, highlight: Highlight?) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /** Where the marker's top left sits from the entry's point. */
    open fun getOffset(): MPPointF? = MPPointF(0f, 0f)
}
