/*
 * Draws a radar chart that compares, for each weekday, the time spent on activities last week
 * against this week, with values scaled to a percentage of the largest timeSpent among all
 * activities. bind sets up the chart once for a chart not yet showing this model's data, and then
 * hands off to setData. setData builds the RadarData from ActivityUtils.getActivities on its first
 * call and stores it in the data field. Every later bind reuses that stored object. processData
 * fills one weekday slot in each of the two entry lists and must be called in Monday-to-Sunday
 * order.
 */
package my.sydario.viewmodels

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import my.sydario.R
import my.sydario.Utils.ActivityUtils
import my.sydario.widgets.RadarMarkerView

abstract class HafizActivityViewModel
    (private val activity: Activity) :
    EpoxyModelWithHolder<HafizActivityViewModel.ViewHolder>() {

    // The font is loaded from assets once, when the model is constructed, and is shared by the
    // axis labels, the legend and the value text.
    private val tfLight = Typeface.createFromAsset(activity.assets, "fonts/OpenSans-Light.ttf")
    // Activity dates are matched in processData by exact string equality with this output, so a
    // date stored in any other pattern never counts toward a day.
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
    // This field is built lazily by setData and never cleared, so later changes to the activity
    // list do not show up for this model instance.
    private var data: RadarData? = null

    override fun bind(holder: ViewHolder) {
        // A chart that already shows this model's data only gets it again with the animation.
        // Any other chart (a first bind, a new or recycled view) gets marker, axes, label
        // formatter and legend set up in the else branch.
        if (data != null && holder.chart.data == data) {
            setData(holder.chart)
            holder.chart.animateXY(1400, 1400, Easing.EaseInOutQuad)
        } else {
            val description = holder.chart.description
            description.isEnabled = false

            // The negative top and bottom offsets pull the web outward vertically, trimming the
            // blank space the chart would otherwise leave above and below it.
            holder.chart.setExtraOffsets(0f, -24f, 0f, -20f)

            holder.chart.webLineWidth = 1f
            holder.chart.webColor = Color.LTGRAY
            holder.chart.webLineWidthInner = 1f
            holder.chart.webColorInner = Color.LTGRAY
            holder.chart.webAlpha = 100

            // A marker is drawn for a highlighted entry; it is created anew on each full setup and
            // tied to this holder's chart.
            val markerView = RadarMarkerView(activity, R.layout.radar_markerview)
            markerView.chartView = holder.chart
            holder.chart.marker = markerView

            setData(holder.chart)
            holder.chart.animateXY(1400, 1400, Easing.EaseInOutQuad)

            val xAxis = holder.chart.xAxis
            xAxis.typeface = tfLight
            xAxis.textSize = 9f
            xAxis.yOffset = 0f
            xAxis.xOffset = 0f
            // The x values 0 to 6 are the entry indices produced by setData, with Monday at 0, to
            // match the order of the week-building loop.
            xAxis.valueFormatter = object : ValueFormatter() {
                val monday = activity.getString(R.string.days_monday)
                val tuesday = activity.getString(R.string.days_tuesday)
                val wednesday = activity.getString(R.string.days_wednesday)
                val thursday = activity.getString(R.string.days_thursday)
                val friday = activity.getString(R.string.days_friday)
                val saturday = activity.getString(R.string.days_saturday)
                val sunday = activity.getString(R.string.days_sunday)
                private val dayNames = arrayOf(monday, tuesday, wednesday,
                        thursday, friday,
                        saturday, sunday)

                override fun getFormattedValue(value: Float): String {
                    // The modulo keeps the index inside the array, for example a value of 8 gives
                    // 8 % 7 = 1, which is Tuesday.
                    return dayNames[value.toInt() % dayNames.size]
                }
            }
            xAxis.textColor = Color.BLACK

            val yAxis = holder.chart.yAxis
            // Radial labels are hidden because the entries are relative percentages, not raw
            // times.
            yAxis.setDrawLabels(false)

            val legend = holder.chart.legend
            legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
            legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            legend.orientation = Legend.LegendOrientation.HORIZONTAL
            legend.setDrawInside(false)
            legend.typeface = tfLight
            legend.xEntrySpace = 7f
            legend.yEntrySpace = 5f
            legend.textColor = Color.BLACK
        }
    }

    // Once the stored data is set, this only reattaches it and redraws, skipping both the activity
    // scan and all dataset styling.
    private fun setData(chart: RadarChart) {
        var data = this.data
        if (data != null) {
            chart.data = data
            chart.invalidate()
            return
        }

        val unit1 = ArrayList<RadarEntry>()
        val unit2 = ArrayList<RadarEntry>()
        val activities = ActivityUtils.getActivities

        // Seven zero entries per set keep all seven axes on the radar when there is nothing to
        // show.
        if (activities == null || activities.isEmpty()) {

            for (idx in 0..6) {
                unit1.add(RadarEntry(0f))
                unit2.add(RadarEntry(0f))
            }
        }
        else {

            // set highest
            var highest = 0.0
            // The largest timeSpent over all activities, not only those in the two weeks, is the
            // 100% mark; for example, with a highest of 120, a value of 30 plots at 25.
            for (activity in activities) {
                if (activity.timeSpent > highest) highest = activity.timeSpent
            }
            // With every time spent zero, any divisor gives zero entries instead of 0 / 0.
            if (highest == 0.0) highest = 1.0

            // last week
            val lastWeek = Calendar.getInstance()
            lastWeek.add(Calendar.DATE, -7)
            // Setting DAY_OF_WEEK moves within the week as Calendar defines it, so both weeks are
            // made to start on Monday, whatever the locale: Sunday then falls after Saturday.
            // Stepping back seven days first puts every date in the previous week.
            lastWeek.firstDayOfWeek = Calendar.MONDAY
            // Because of the -7 days above, each set here lands on a day of the previous week.
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            val lMon = dateFormat.format(lastWeek.time)
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY)
            val lTue = dateFormat.format(lastWeek.time)
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY)
            val lWed = dateFormat.format(lastWeek.time)
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY)
            val lThu = dateFormat.format(lastWeek.time)
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY)
            val lFri = dateFormat.format(lastWeek.time)
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
            val lSat = dateFormat.format(lastWeek.time)
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
            val lSun = dateFormat.format(lastWeek.time)

            // this week
            val now = Calendar.getInstance()
            // Here there is no offset, so the dates run from this week's Monday to its Sunday,
            // including days after today, which get zero unless an activity carries that date.
            now.firstDayOfWeek = Calendar.MONDAY

            now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            val tMon = dateFormat.format(now.time)
            now.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY)
            val tTue = dateFormat.format(now.time)
            now.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY)
            val tWed = dateFormat.format(now.time)
            now.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY)
            val tThu = dateFormat.format(now.time)
            now.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY)
            val tFri = dateFormat.format(now.time)
            now.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
            val tSat = dateFormat.format(now.time)
            now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
            val tSun = dateFormat.format(now.time)

            /*
             * Index to day:
             * 0 Monday
             * 1 Tuesday
             * 2 Wednesday
             * 3 Thursday
             * 4 Friday
             * 5 Saturday
             * 6 Sunday
             */

            for (i in 0..6) {
                // Index 0 keeps the Monday defaults, because the when below has no branch for it.
                var ldate = lMon
                var tdate = tMon
                when (i) {
                    1 -> {
                        ldate = lTue
                        tdate = tTue
                    }
                    2 -> {
                        ldate = lWed
                        tdate = tWed
                    }
                    3 -> {
                        ldate = lThu
                        tdate = tThu
                    }
                    4 -> {
                        ldate = lFri
                        tdate = tFri
                    }
                    5 -> {
                        ldate = lSat
                        tdate = tSat
                    }
                    6 -> {
                        ldate = lSun
                        tdate = tSun
                    }
                }
                // Each call appends to the end of both lists, so calling in order i = 0 to 6 is
                // what lines entries up with the weekday labels of the x-axis formatter.
                processData(unit1, unit2, activities, highest, ldate, tdate)
            }
        }

        // The first set, last week, is drawn in gray, and the second set, this week, in the
        // primary color. Both are filled at alpha 180, so the overlap of the two stays visible.
        val set1 = RadarDataSet(unit1, activity.getString(R.string.days_last_week))
        set1.color = activity.resources.getColor(R.color.text_gray)
        set1.fillColor = activity.resources.getColor(R.color.text_gray)
        set1.setDrawFilled(true)
        set1.fillAlpha = 180
        set1.lineWidth = 2f
        set1.isDrawHighlightCircleEnabled = true
        // A highlight circle is drawn on the selected point, but no indicator lines.
        set1.setDrawHighlightIndicators(false)

        val set2 = RadarDataSet(unit2, activity.getString(R.string.days_this_week))
        set2.color = activity.resources.getColor(R.color.colorPrimary)
        set2.fillColor = activity.resources.getColor(R.color.colorPrimary)
        set2.setDrawFilled(true)
        set2.fillAlpha = 180
        set2.lineWidth = 2f
        set2.isDrawHighlightCircleEnabled = true
        set2.setDrawHighlightIndicators(false)

        val sets = ArrayList<IRadarDataSet>()
        sets.add(set1)
        sets.add(set2)

        data = RadarData(sets)
        // Storing the data here is what lets later calls take the early return above.
        this.data = data
        data.setValueTypeface(tfLight)
        data.setValueTextSize(8f)
        // Value labels are switched off, so the typeface, size and color set around this call have
        // no visible effect unless drawing is re-enabled.
        data.setDrawValues(false)
        data.setValueTextColor(Color.WHITE)

        chart.data = data
        chart.invalidate()
    }

    // The method appends a percentage for each activity whose date equals ldate to unit1, and one
    // for each activity whose date equals tdate to unit2. A list with no matching date for the day
    // gets a single zero entry instead.
    private fun processData(unit1: ArrayList<RadarEntry>, unit2: ArrayList<RadarEntry>,
                            activities: ArrayList<my.sydario.models.Activity>, highest: Double,
                            ldate: String, tdate: String) {
        var processed1 = false
        var processed2 = false

        for (activity in activities) {
            if (activity.date == ldate) {
                // The percentage is timeSpent / highest * 100; for example, with timeSpent 45 and
                // highest 90, the entry is 50.
                unit1.add(RadarEntry((activity.timeSpent / highest * 100).toFloat()))
                processed1 = true
            }
            if (activity.date == tdate) {
                unit2.add(RadarEntry((activity.timeSpent / highest * 100).toFloat()))
                processed2 = true
            }
        }

        // The zero entries keep a day with no activity from being skipped, which would shift every
        // later day onto the wrong axis.
        if (!processed1) unit1.add(RadarEntry(0f))
        if (!processed2) unit2.add(RadarEntry(0f))
    }

    override fun createNewHolder(): ViewHolder {
        return ViewHolder()
    }

    override fun getDefaultLayout(): Int {
        return R.layout.viewmodel_hafiz_activity
    }

    class ViewHolder : BaseEpoxyHolder() {
        val chart: RadarChart by bind(R.id.chart)
    }

    // Returning the full span count makes the chart fill a whole row of the grid.
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }
}
