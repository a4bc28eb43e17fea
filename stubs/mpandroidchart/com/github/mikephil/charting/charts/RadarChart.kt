// Stand-in for com.github.mikephil.charting.charts.RadarChart (MPAndroidChart, served by no registry
// here): a plain View that holds the data it is given and draws it simply: the web, one polygon per
// data set scaled to the largest value, the x-axis labels at the spokes and a legend row on top. A tap
// near an entry's point draws the marker there. Sizes, widths and offsets are in dp.
package com.github.mikephil.charting.charts

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class RadarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val description = Description()
    val xAxis = XAxis()
    val yAxis = YAxis()
    val legend = Legend()
    var data: RadarData? = null
    var marker: MarkerView? = null
    var webLineWidth = 1f
    var webColor = Color.GRAY
    var webLineWidthInner = 1f
    var webColorInner = Color.GRAY
    var webAlpha = 150

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var extraOffsets = FloatArray(4)
    private var phase = 1f
    private var highlight: Highlight? = null
    // The web's centre, radius and scale, as last drawn
    private val center = PointF()
    private var radius = 0f
    private var maxValue = 1f

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraOffsets = floatArrayOf(left, top, right, bottom)
    }

    /** Grows the polygons from the centre over the longer duration. */
    fun animateXY(durationMillisX: Int, durationMillisY: Int, easing: TimeInterpolator) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = maxOf(durationMillisX, durationMillisY).toLong()
        animator.interpolator = easing
        animator.addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    private fun pointAt(index: Int, count: Int, distance: Float): PointF {
        val angle = Math.toRadians(-90.0 + 360.0 * index / count)
        return PointF(center.x + distance * cos(angle).toFloat(), center.y + distance * sin(angle).toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        // With no data this stub draws nothing, unlike MPAndroidChart, whose chart draws its
        // no-data text in the view instead.
        val sets = data?.dataSets ?: return
        val count = sets.maxOfOrNull { it.entries.size } ?: 0
        if (count == 0) return

        // Legend: a coloured square and the label of each data set, in one centred row on top
        paint.style = Paint.Style.FILL
        paint.typeface = legend.typeface
        paint.textSize = 10 * density
        paint.textAlign = Paint.Align.LEFT
        val space = legend.xEntrySpace * density
        val legendWidth = sets.sumOf { (paint.textSize * 1.5f + paint.measureText(it.label) + space).toDouble() }.toFloat() - space
        var x = (width - legendWidth) / 2
        val legendBottom = paddingTop + paint.textSize * 1.5f + legend.yEntrySpace * density
        for (set in sets) {
            paint.color = set.color
            canvas.drawRect(x, legendBottom - paint.textSize, x + paint.textSize, legendBottom, paint)
            paint.color = legend.textColor
            canvas.drawText(set.label, x + paint.textSize * 1.5f, legendBottom, paint)
            x += paint.textSize * 1.5f + paint.measureText(set.label) + space
        }

        val top = (if (legend.isDrawInsideEnabled) paddingTop.toFloat() else legendBottom) + extraOffsets[1] * density
        val left = paddingLeft + extraOffsets[0] * density
        val right = width - paddingRight - extraOffsets[2] * density
        val bottom = height - paddingBottom - extraOffsets[3] * density
        val labelSpace = xAxis.textSize * density * 2
        center.set((left + right) / 2, (top + bottom) / 2)
        radius = min(right - left, bottom - top) / 2 - labelSpace
        if (radius <= 0) return
        // Polygons here run from zero out to the largest entry value, raised to at least 1,
        // whereas MPAndroidChart scales them to the y axis range.
        maxValue = sets.flatMap { it.entries }.maxOf { it.y }.coerceAtLeast(1f)

        // Web: five rings and a spoke per entry
        paint.style = Paint.Style.STROKE
        paint.color = webColorInner
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidthInner * density
        // This stub always draws five rings, where MPAndroidChart draws one inner ring per y-axis
        // label.
        for (ring in 1..5) {
            canvas.drawPath(polygon(count) { radius * ring / 5 }, paint)
        }
        paint.color = webColor
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidth * density
        for (i in 0 until count) {
            val end = pointAt(i, count, radius)
            canvas.drawLine(center.x, center.y, end.x, end.y, paint)
        }

        for (set in sets) {
            val path = polygon(set.entries.size) { radius * phase * set.entries[it].y / maxValue }
            if (set.isDrawFilledEnabled) {
                paint.style = Paint.Style.FILL
                paint.color = set.fillColor
                paint.alpha = set.fillAlpha
                canvas.drawPath(path, paint)
            }
            paint.style = Paint.Style.STROKE
            paint.color = set.color
            paint.strokeWidth = set.lineWidth * density
            canvas.drawPath(path, paint)
        }

        // Spoke labels
        paint.style = Paint.Style.FILL
        paint.typeface = xAxis.typeface
        paint.textSize = xAxis.textSize * density
        paint.textAlign = Paint.Align.CENTER
        paint.color = xAxis.textColor
        for (i in 0 until count) {
            val at = pointAt(i, count, radius + labelSpace / 2)
            val label = xAxis.valueFormatter?.getFormattedValue(i.toFloat()) ?: i.toString()
            canvas.drawText(label, at.x + xAxis.xOffset * density, at.y + paint.textSize / 2 + xAxis.yOffset * density, paint)
        }

        val highlight = highlight ?: return
        val set = sets[highlight.dataSetIndex]
        val entry = set.entries[highlight.x.toInt()]
        val at = pointAt(highlight.x.toInt(), set.entries.size, radius * phase * entry.y / maxValue)
        if (set.isDrawHighlightCircleEnabled) {
            paint.style = Paint.Style.STROKE
            paint.color = set.color
            canvas.drawCircle(at.x, at.y, 4 * density, paint)
        }
        val marker = marker ?: return
        marker.refreshContent(entry, highlight)
        val offset = marker.getOffset() ?: MPPointF(0f, 0f)
        canvas.save()
        canvas.translate(at.x + offset.x, at.y + offset.y)
        marker.draw(canvas)
        canvas.restore()
    }

    private fun polygon(count: Int, distance: (Int) -> Float): Path {
        val path = Path()
        for (i in 0 until count) {
            val at = pointAt(i, count, distance(i))
            if (i == 0) path.moveTo(at.x, at.y) else path.lineTo(at.x, at.y)
        }
        path.close()
        return path
    }

    /** A tap highlights the nearest entry within 24dp of it, or clears the highlight. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A tap here picks the point nearest to it within 24dp, unlike MPAndroidChart, which picks
        // the spoke from the tap's angle about the centre and ignores taps outside the web's
        // radius.
        if (event.action == MotionEvent.ACTION_UP) {
            highlight = null
            var nearest = 24 * density
            data?.dataSets?.forEachIndexed { setIndex, set ->
                set.entries.forEachIndexed { index, entry ->
                    val at = pointAt(index, set.entries.size, radius * phase * entry.y / maxValue)
                    val distance = hypot(at.x - event.x, at.y - event.y)
                    if (distance < nearest) {
                        nearest = distance
                        highlight = Highlight(index.toFloat(), setIndex)
                    }
                }
            }
            invalidate()
            performClick()
        }
        return true
    }
}
