// Stand-in for com.github.mikephil.charting.highlight.Highlight (MPAndroidChart, served by no registry
// here): the touched entry, by its index x in the data set at dataSetIndex.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val dataSetIndex: Int)
