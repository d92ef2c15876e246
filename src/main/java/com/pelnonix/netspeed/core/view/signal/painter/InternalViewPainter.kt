/*
 * Draws the gauge's full background track: a dashed arc of endAngle degrees starting at
 * startAngle. onSizeChanged stores the size and recomputes circle, the arc bounds that draw relies
 * on, so it must run before drawing. setColor recolors the same lazily built dashed paint.
 */
package com.pelnonix.netspeed.core.view.signal.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.RectF

import com.pelnonix.netspeed.core.view.signal.SignalStrengthView.Companion.MARGIN_SCALE
import com.pelnonix.netspeed.core.view.signal.SignalStrengthView.Companion.PAINT_LINE_SPACE
import com.pelnonix.netspeed.core.view.signal.SignalStrengthView.Companion.PAINT_LINE_STROKE
import com.pelnonix.netspeed.core.view.signal.SignalStrengthView.Companion.PAINT_LINE_WIDTH
import com.pelnonix.netspeed.core.view.signal.toDpInSignal
import com.pelnonix.netspeed.util.Logger

class InternalViewPainter(
    val context: Context,
    private var painterColor: Int,
    private val blurMargin: Float,
    val max: Int,
    val startAngle: Float,
    val endAngle: Float
) : Painter {
    /**
     * 宽高
     */
    private var width = 0
    private var height = 0

    /**
     * 刻度距离进度圆弧的间距
     */
    private var marginFromScaleToProgress = context.toDpInSignal(MARGIN_SCALE).toInt()

    /**
     * 弧形背景
     */
    private val circle = RectF()


    // 标尺
    private val paint: Paint by lazy { initPaint() }


    /**
     * 画笔配置
     */
    private var painterLineWidth = context.toDpInSignal(PAINT_LINE_WIDTH)
    private var painterLineSpace = context.toDpInSignal(PAINT_LINE_SPACE)
    private var painterStrokeWidth = context.toDpInSignal(PAINT_LINE_STROKE)


    private fun initCircle() {
        Logger.d("onSizeChanged", "width $width,  height:$height")

        // Insets by half the stroke, because the stroke is centred on the arc, plus half of
        // blurMargin and the scale gap. For example, stroke 10, blurMargin 20 and gap 16 give 31,
        // so a 400x400 view gets bounds 31..369.
        val margin = painterStrokeWidth / 2 + blurMargin / 2 + marginFromScaleToProgress
        // Operator form of RectF.set(left, top, right, bottom).
        circle[margin, margin, width - margin] = height - margin
    }

    override fun draw(canvas: Canvas) {
        // The third argument is a sweep, so endAngle is used as the arc's length, not its end
        // position.
        canvas.drawArc(circle, startAngle, endAngle, false, paint)
    }

    override fun setColor(color: Int) {
        painterColor = color
        paint.color = painterColor
    }

    override fun getColor(): Int {
        return painterColor
    }

    override fun onSizeChanged(height: Int, width: Int) {
        this.width = width
        this.height = height
        initCircle()
    }

    private fun initPaint(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth = painterStrokeWidth
        paint.color = painterColor
        paint.style = Paint.Style.STROKE

        val path = Path()
        // Each dash is a bar painterLineWidth long and as tall as the stroke, with a 5 px corner
        // radius.
        path.addRoundRect(RectF(0f, 0f, painterLineWidth, painterStrokeWidth), 5f, 5f, Path.Direction.CCW)
        // Stamps the bar every painterLineSpace along the path, turned to follow the arc's
        // direction.
        paint.pathEffect = PathDashPathEffect(path, painterLineSpace, 0f, PathDashPathEffect.Style.ROTATE)
        return paint
    }

}
