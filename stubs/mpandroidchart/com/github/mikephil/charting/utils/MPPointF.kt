// Stand-in for com.github.mikephil.charting.utils.MPPointF (MPAndroidChart, served by no registry
// here): a point, or an offset, in pixels.
package com.github.mikephil.charting.utils

class MPPointF(var x: Float, var y: Float)
