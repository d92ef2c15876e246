// Small working replacement of SpeedView's TubeSpeedometer (com.github.anastr.speedviewlib), not served by the registries.
package com.github.anastr.speedviewlib

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.github.anastr.speedviewlib.components.indicators.Indicator
import kotlin.math.ceil
import kotlin.math.min

/**
 * A dial on a 270° arc from 135° (bottom left) to 405° (bottom right): a grey tube, filled up to
 * the current speed, with 9 tick labels (every 1/8 of the range) inside it, the indicator and the
 * unit below. withTremble is only kept: the indicator stays still once speedTo's animation ends.
 */
open class TubeSpeedometer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var unit: String = "Km/h"
        set(value) {
            field = value
            invalidate()
        }

    /** Whether tick labels turn along the arc instead of staying upright. */
    var tickRotation: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var minSpeed: Float = 0f
        set(value) {
            // No check here that minSpeed stays below maxSpeed, unlike SpeedView, which throws
            // when the minimum is not the smaller.
            field = value
            invalidate()
        }

    var maxSpeed: Float = 100f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Gives the label of tick tickPosition (0..8) at speed tick; a null result leaves that tick
     * blank. Without it, ticks show their speed as a whole number.
     */
    var onPrintTickLabel: ((tickPosition: Int, tick: Float) -> CharSequence?)? = null
        set(value) {
            field = value
            invalidate()
        }

    var withTremble: Boolean = true

    lateinit var indicator: Indicator<*>

    var speedometerColor: Int = Color.parseColor("#00BCD4")
        set(value) {
            field = value
            invalidate()
        }

    /** When set, the tube's filled part is drawn with it instead of speedometerColor. */
    var speedometerShader: Shader? = null
        set(value) {
            field = value
            invalidate()
        }

    /** The speed last given to speedTo, within minSpeed..maxSpeed. */
    var speed: Float = 0f
        private set

    // The speed drawn now; it moves towards speed while the animation runs.
    private var currentSpeed = 0f
    private var speedAnimator: ValueAnimator? = null

    private val startDegree = 135f
    private val endDegree = 405f
    private val tickCount = 9

    private val tubeWidth = dp(20f)
    private val tickPadding = dp(4f)
    private val arcRect = RectF()

    private val tubeBackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#757575")
    }
    private val tubePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val tickTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = sp(10f)
    }
    private val unitTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = sp(14f)
        textAlign = Paint.Align.CENTER
    }

    /**
     * Moves the indicator and the filled part to speed (kept within minSpeed..maxSpeed) over
     * moveDuration ms, from wherever they are now.
     */
    fun speedTo(speed: Float, moveDuration: Long = 2000) {
        val newSpeed = speed.coerceIn(minSpeed, maxSpeed)
        this.speed = newSpeed
        speedAnimator?.cancel()
        speedAnimator = ValueAnimator.ofFloat(currentSpeed, newSpeed).apply {
            duration = moveDuration
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                currentSpeed = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val size = min(contentWidth, contentHeight).toFloat()
        val centerX = paddingLeft + contentWidth / 2f
        val centerY = paddingTop + contentHeight / 2f

        // The tube's stroke is centred on the arc, so the arc sits half a tube inside the dial.
        val arcRadius = size / 2 - tubeWidth / 2
        arcRect.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius)
        tubeBackPaint.strokeWidth = tubeWidth
        canvas.drawArc(arcRect, startDegree, endDegree - startDegree, false, tubeBackPaint)
        tubePaint.strokeWidth = tubeWidth
        tubePaint.color = speedometerColor
        tubePaint.shader = speedometerShader
        val speedDegree = degreeAt(currentSpeed)
        canvas.drawArc(arcRect, startDegree, speedDegree - startDegree, false, tubePaint)

        drawTicks(canvas, centerX, centerY, size / 2 - tubeWidth - tickPadding)

        // Only the unit is written here, unlike SpeedView, which by default also writes the
        // current speed as text.
        canvas.drawText(unit, centerX, centerY + size / 2 - unitTextPaint.descent(), unitTextPaint)

        if (::indicator.isInitialized) {
            indicator.draw(canvas, centerX, centerY, size, speedDegree)
        }
    }

    /**
     * Each label's top edge sits radius from the centre, towards its tick's degree.
     */
    private fun drawTicks(canvas: Canvas, centerX: Float, centerY: Float, radius: Float) {
        for (index in 0 until tickCount) {
            val tick = minSpeed + (maxSpeed - minSpeed) * index / (tickCount - 1)
            val printTickLabel = onPrintTickLabel
            val label = if (printTickLabel != null) {
                printTickLabel(index, tick) ?: continue
            } else {
                tick.toInt().toString()
            }
            // A layout draws the label's spans (size, color) as well as its text.
            val layoutWidth = ceil(Layout.getDesiredWidth(label, tickTextPaint)).toInt()
            val textLayout = StaticLayout.Builder
                .obtain(label, 0, label.length, tickTextPaint, layoutWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build()
            val degree = degreeAt(tick)
            val textTop = centerY - radius
            canvas.save()
            // Turns the canvas so that "up" points at the tick.
            canvas.rotate(degree + 90f, centerX, centerY)
            if (!tickRotation) {
                canvas.rotate(-(degree + 90f), centerX, textTop + textLayout.height / 2f)
            }
            canvas.translate(centerX - textLayout.width / 2f, textTop)
            textLayout.draw(canvas)
            canvas.restore()
        }
    }

    private fun degreeAt(speed: Float): Float =
        startDegree + (speed - minSpeed) / (maxSpeed - minSpeed) * (endDegree - startDegree)

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}
