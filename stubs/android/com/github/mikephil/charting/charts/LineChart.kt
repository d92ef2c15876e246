// Small working replacement of MPAndroidChart's LineChart (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import kotlin.math.max
import kotlin.math.min

/**
 * Draws each data set's line and fill over the x range of xAxis and the y range of axisLeft,
 * inside the view minus the viewport offsets. Axes, legend, description, grid and touch handling
 * are not drawn or handled; their switches are only kept.
 */
class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    var isDragEnabled: Boolean = true

    /**
     * Setting the data also fits the axes to it.
     */
    var data: LineData? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var touchEnabled = true
    private var scaleEnabled = true
    private var pinchZoomEnabled = false
    private var drawGridBackground = false

    private var offsetLeft = 0f
    private var offsetTop = 0f
    private var offsetRight = 0f
    private var offsetBottom = 0f
    private val contentRect = RectF()

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    fun setViewPortOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        offsetLeft = left
        offsetTop = top
        offsetRight = right
        offsetBottom = bottom
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoomEnabled = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }

    /**
     * Fits the axis ends not set by the caller to the data's current bounds.
     */
    fun notifyDataSetChanged() {
        val lineData = data ?: return
        xAxis.calculate(lineData.xMin, lineData.xMax, 0f)
        axisLeft.calculate(lineData.yMin, lineData.yMax, 10f)
        axisRight.calculate(lineData.yMin, lineData.yMax, 10f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no data nothing is drawn here, whereas MPAndroidChart writes its no-data text in
        // the chart.
        val lineData = data ?: return
        contentRect.set(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom)
        canvas.save()
        // Points beyond the x range fall outside the content and are cut off.
        canvas.clipRect(contentRect)
        for (dataSet in lineData.dataSets) {
            if (dataSet.values.isEmpty()) continue
            val points = dataSet.values.map { PointF(toPixelX(it.x), toPixelY(it.y)) }
            val path = linePath(dataSet, points)
            if (dataSet.isDrawFilledEnabled()) {
                drawFill(canvas, dataSet, path, points)
            }
            linePaint.color = dataSet.color
            linePaint.strokeWidth = dataSet.lineWidth * resources.displayMetrics.density
            canvas.drawPath(path, linePaint)
        }
        canvas.restore()
    }

    private fun toPixelX(x: Float): Float =
        contentRect.left + (x - xAxis.axisMinimum) / (xAxis.axisMaximum - xAxis.axisMinimum) * contentRect.width()

    private fun toPixelY(y: Float): Float =
        contentRect.bottom - (y - axisLeft.axisMinimum) / (axisLeft.axisMaximum - axisLeft.axisMinimum) * contentRect.height()

    /**
     * Straight segments, or for CUBIC_BEZIER curves whose control points lean along the
     * neighbouring points by cubicIntensity.
     */
    private fun linePath(dataSet: ILineDataSet, points: List<PointF>): Path {
        val path = Path()
        path.moveTo(points[0].x, points[0].y)
        for (j in 1 until points.size) {
            val prev = points[j - 1]
            val cur = points[j]
            if (dataSet.mode == LineDataSet.Mode.CUBIC_BEZIER) {
                val prevPrev = points[max(j - 2, 0)]
                val next = points[min(j + 1, points.size - 1)]
                val intensity = dataSet.cubicIntensity
                path.cubicTo(
                    prev.x + (cur.x - prevPrev.x) * intensity, prev.y + (cur.y - prevPrev.y) * intensity,
                    cur.x - (next.x - prev.x) * intensity, cur.y - (next.y - prev.y) * intensity,
                    cur.x, cur.y
                )
            } else {
                path.lineTo(cur.x, cur.y)
            }
        }
        return path
    }

    /**
     * Fills between the line and the fill formatter's y with the fill drawable, or else with the
     * line color at fillAlpha.
     */
    private fun drawFill(canvas: Canvas, dataSet: ILineDataSet, path: Path, points: List<PointF>) {
        val fillY = toPixelY(dataSet.fillFormatter.getFillLinePosition(dataSet, this))
        val fillPath = Path(path)
        fillPath.lineTo(points.last().x, fillY)
        fillPath.lineTo(points.first().x, fillY)
        fillPath.close()
        val drawable = dataSet.fillDrawable
        if (drawable != null) {
            canvas.save()
            canvas.clipPath(fillPath)
            drawable.setBounds(
                contentRect.left.toInt(), contentRect.top.toInt(),
                contentRect.right.toInt(), contentRect.bottom.toInt()
            )
            drawable.draw(canvas)
            canvas.restore()
        } else {
            // The fill takes the line's color here, whereas MPAndroidChart fills with the data
            // set's own fill color, which is kept apart from the line color.
            fillPaint.color = dataSet.color
            fillPaint.alpha = dataSet.fillAlpha
            canvas.drawPath(fillPath, fillPaint)
        }
    }
}
