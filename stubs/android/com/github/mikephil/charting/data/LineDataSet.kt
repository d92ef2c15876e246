// Small working replacement of MPAndroidChart's LineDataSet (com.github.mikephil.charting), not served by the registries.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * One line: its points (sorted by x) and how LineChart draws it. Circles are not drawn by this
 * replacement; setDrawCircles and circleRadius are only kept.
 */
class LineDataSet(values: List<Entry>, override val label: String) : ILineDataSet {

    enum class Mode { LINEAR, CUBIC_BEZIER }

    override var values: List<Entry> = values
    override var mode: Mode = Mode.LINEAR
    /**
     * Not kept within 0.05..1, as MPAndroidChart's setCubicBezierIntensity does.
     */
    override var cubicIntensity: Float = 0.2f
    override var color: Int = Color.rgb(140, 234, 255)
    /**
     * Not kept within 0.2..10 dp, as MPAndroidChart's setLineWidth does.
     */
    override var lineWidth: Float = 2.5f
    var circleRadius: Float = 8f
    override var fillAlpha: Int = 85
    override var fillDrawable: Drawable? = null

    // By default the fill reaches down to the left axis minimum.
    override var fillFormatter: IFillFormatter =
        IFillFormatter { _, dataProvider -> dataProvider.axisLeft.axisMinimum }

    private var drawFilledEnabled = false
    private var drawCirclesEnabled = true

    fun setDrawFilled(enabled: Boolean) {
        drawFilledEnabled = enabled
    }

    override fun isDrawFilledEnabled(): Boolean = drawFilledEnabled

    fun setDrawCircles(enabled: Boolean) {
        drawCirclesEnabled = enabled
    }
}
