// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart, served by no
// registry here): turns an axis value (for the radar's x axis, the entry index) into its label.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}
