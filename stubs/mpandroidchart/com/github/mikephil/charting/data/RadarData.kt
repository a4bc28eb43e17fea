// Stand-in for MPAndroidChart's com.github.mikephil.charting.data classes (served by no registry
// here): entries, radar data sets and the radar data that holds them. The stand-in chart draws no
// value labels, so the value styling is not kept.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.Typeface
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet

open class Entry(var y: Float)

class RadarEntry(value: Float) : Entry(value)

class RadarDataSet(override val entries: List<RadarEntry>, override val label: String) : IRadarDataSet {
    override var color = Color.BLACK
    override var fillColor = Color.BLACK
    override var fillAlpha = 85
    /** In dp. */
    override var lineWidth = 1f
    override var isDrawFilledEnabled = false
    override var isDrawHighlightCircleEnabled = false

    fun setDrawFilled(enabled: Boolean) {
        isDrawFilledEnabled = enabled
    }

    /** The stand-in chart draws no highlight lines. */
    fun setDrawHighlightIndicators(enabled: Boolean) {}
}

class RadarData(val dataSets: List<IRadarDataSet>) {
    fun setValueTypeface(typeface: Typeface?) {}

    fun setValueTextSize(size: Float) {}

    fun setDrawValues(enabled: Boolean) {}

    fun setValueTextColor(color: Int) {}
}
