// Stand-in for com.github.mikephil.charting.interfaces.datasets.IRadarDataSet (MPAndroidChart, served
// by no registry here): what the radar chart draws of a data set.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.RadarEntry

interface IRadarDataSet {
    val entries: List<RadarEntry>
    val label: String
    val color: Int
    val fillColor: Int
    val fillAlpha: Int
    val lineWidth: Float
    val isDrawFilledEnabled: Boolean
    val isDrawHighlightCircleEnabled: Boolean
}
