// Stand-in for com.github.mikephil.charting.animation.Easing (MPAndroidChart, served by no registry
// here): the easing curves the chart's animations take, as TimeInterpolators.
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

object Easing {
    val EaseInOutQuad = TimeInterpolator { t -> if (t < 0.5f) 2 * t * t else 1 - (2 - 2 * t) * (2 - 2 * t) / 2 }
}
