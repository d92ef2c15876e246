/*
 * Wraps an MPAndroidChart LineChart as a filled cubic line chart with touch, axes, legend and
 * description turned off. The chart comes from an inflated layout and is looked up by id on each
 * call. Styling comes from XML attributes read once at construction. initChartSet then seeds the
 * points and builds the single data set labelled "DataSet", which refreshLineChart and
 * resetChartData later fetch by that label. loadValues and index are shared between these calls:
 * index holds the x of the last point, and each refresh appends at index + 1. initChartSet must
 * run before refreshLineChart or resetChartData, since both cast the chart's data to LineData.
 */
package com.pelnonix.netspeed.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.extension.getLayoutInflater
import com.pelnonix.netspeed.util.Logger

/**
 * 说明: 自定义折线
 */
class CustomLineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * X position of the last point: set from loadValues in initDataSet, raised by one on each
     * refresh and set back to 0 on reset.
     */
    var index: Int = 0

    // 数据
    private var loadValues: ArrayList<Entry> = arrayListOf()

    // 背景
    private var innerBackground: Int = 0

    // 折线颜色
    private var innerLineColor: Int = 0

    // 阴影
    private var innerLineFadeDrawable: Int = 0

    /**
     * X-axis range applied in initChart and updateChartMax; these bound how many point positions
     * the chart spans across its width, not the plotted values.
     */
    var innerAxisMinimum: Float = 0F

    var innerAxisMaximum: Float = 100F

    /**
     * Attributes left out of the XML fall back to a bundled background and fade drawable. An unset
     * line color reads as 0, which initDataSet treats as keeping the library's default color.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomLineChart, 0, 0)

        innerBackground =
            typedArray.getResourceId(R.styleable.CustomLineChart_lc_background, R.mipmap.ic_chart_bg)

        innerLineColor = typedArray.getColor(R.styleable.CustomLineChart_lc_line_color, 0)

        innerLineFadeDrawable = typedArray.getResourceId(
            R.styleable.CustomLineChart_lc_line_fade_drawable,
            R.drawable.shape_gradient_fade_chart_download
        )

        typedArray.recycle()

        // Attaches the layout to this view, so later findViewById calls for R.id.chart resolve
        // inside it.
        context.getLayoutInflater().inflate(R.layout.view_line_chart, this, true)
    }

    companion object {
        const val TAG: String = "CustomLineChart"
    }


    /**
     * 设置折线图基准线和最大值
     */
    fun initChartSet(minAxis: Float = 0F, maxAxis: Float = 100F, loadValues: MutableList<Float>? = null) {
        innerAxisMinimum = minAxis
        innerAxisMaximum = maxAxis
        Logger.d(TAG, "initChartSet: ${innerAxisMaximum}")
        // 第一次没数据 需要添加假数据
        if (loadValues.isNullOrEmpty()) {
            // Empty or null input still yields one point at (0, 0), so index starts at 0.
            this.loadValues = arrayListOf(Entry(0F, 0F))
        } else {
            // 如果有传入数据 在开头补一个0点
            loadValues.add(0, 0F)
            // The 0 is inserted into the caller's own list. Example: [5, 7] becomes [0, 5, 7],
            // giving entries (0,0), (1,5), (2,7), and initDataSet then sets index to 2.
            this.loadValues = loadValues.mapIndexed { index, item ->
                Entry(index.toFloat(), item)
            } as ArrayList<Entry>
        }
        // Reapplies every chart setting and replaces the data on each call.
        initChart()
    }

    private fun initChart() {
        val lineChart = findViewById<LineChart>(R.id.chart)
        // 去掉图表内边距
        lineChart.setViewPortOffsets(0F, 0F, 0F, 0F)
        if (innerBackground != 0) {
            lineChart.setBackgroundResource(innerBackground)
        }
        // 说明
        lineChart.description.isEnabled = false
        // 禁止触屏事件
        lineChart.setTouchEnabled(false)
        // 设置推动
        lineChart.isDragEnabled = false
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(false)
        lineChart.setDrawGridBackground(false)
        // X轴范围
        lineChart.xAxis.axisMinimum = innerAxisMinimum
        lineChart.xAxis.axisMaximum = innerAxisMaximum
        // 设置不显示X轴
        lineChart.xAxis.isEnabled = false
        // 不显示左右y轴
        lineChart.axisLeft.isEnabled = false
        lineChart.axisRight.isEnabled = false
        lineChart.legend.isEnabled = false

        // Data is attached after the axis setup, then a single invalidate redraws.
        initDataSet()
        lineChart.invalidate()
    }

    private fun initDataSet() {
        // Continues numbering after the last point, so the next refresh appends at the next x.
        index = loadValues.size - 1
        // 设置数据
        val lineDataSet = LineDataSet(loadValues, "DataSet").apply {
            mode = LineDataSet.Mode.CUBIC_BEZIER

            // 贝塞尔曲线的弧度
            cubicIntensity = 0.2f

            // 设置折线面积填充
            setDrawFilled(true)

            // 不绘制节点
            setDrawCircles(false)

            // 设置折线
            if (innerLineColor != 0) {
                color = innerLineColor
            }

            lineWidth = 2f
            // 圆点半径
            circleRadius = 4f

            // 折线面积透明度
            fillAlpha = 65

            // 设置渐变
            if (innerLineFadeDrawable != 0) {
                fillDrawable = ContextCompat.getDrawable(this@CustomLineChart.context, innerLineFadeDrawable)
            }

            // 指定下半部分填充样式 否则会从顶部开始填充
            fillFormatter =
                IFillFormatter { iLineDataSet, lineDataProvider ->
                    val lineChart = findViewById<LineChart>(R.id.chart)
                    // The left axis minimum is the fill line, so the area under the curve is
                    // shaded down to the chart's lowest y.
                    lineChart.axisLeft.axisMinimum
                }
        }

        val dataSets = arrayListOf<ILineDataSet>(lineDataSet)
        val lineData = LineData(dataSets)
        lineData.setDrawValues(false)
        val mChart = findViewById<LineChart>(R.id.chart)
        // 设置数据
        mChart.data = lineData
    }

    /**
     * Appends value at the next x; for example, after seeding with [5, 7], index is 2, so
     * refreshLineChart(9) adds (3, 9). The data set is fetched by label ignoring case and
     * re-pointed at loadValues, then both notify calls make the chart recompute its bounds before
     * redrawing.
     */
    fun refreshLineChart(value: Float) {
        val mChart = findViewById<LineChart>(R.id.chart)
        index++
        val lineDataSet: LineDataSet =
            (mChart.data as LineData).getDataSetByLabel("DataSet", true)
                    as LineDataSet
        loadValues.add(Entry(index.toFloat(), value))
        lineDataSet.values = loadValues;

        // 设置好数据 那么这里也需要 或者滚动
        (mChart.data as LineData).notifyDataChanged();
        // 让lineChart刷新
        mChart.notifyDataSetChanged();
        // 在次刷新
        mChart.invalidate();
    }

    /**
     * Returns to a single (0, 0) point with index 0, so the next refresh plots at x = 1. The data
     * set gets its own one-point list until refreshLineChart points it back at loadValues, and the
     * axis range is left unchanged.
     */
    fun resetChartData() {
        val mChart = findViewById<LineChart>(R.id.chart)
        index = 0
        // 清空旧数据
        loadValues.clear()
        loadValues.add(Entry(0F, 0F))
        val lineDataSet: LineDataSet =
            (mChart.data as LineData).getDataSetByLabel("DataSet", true)
                    as LineDataSet
        lineDataSet.values = arrayListOf(Entry(0F, 0F))

        // 设置好数据 那么这里也需要 或者滚动
        (mChart.data as LineData).notifyDataChanged();
        // 刷新
        mChart.notifyDataSetChanged();
        // 在次刷新
        mChart.invalidate();
    }

    /**
     * Only the x-axis maximum changes; the data are not touched, so no notify call is made.
     */
    fun updateChartMax(maxAxis: Float = 100f) {
        innerAxisMaximum = maxAxis
        Logger.d(TAG, "updateChartMax: ${innerAxisMaximum}")
        val lineChart = findViewById<LineChart>(R.id.chart)
        lineChart.xAxis.axisMaximum = innerAxisMaximum
        lineChart.invalidate()
    }
}
