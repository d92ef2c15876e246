/*
 * Draws the gauge's filled progress as the same kind of dashed arc as the background track, but
 * its sweep is plusAngle, which setValue derives from a reading. onSizeChanged must run first so
 * that circle holds the bounds. The inset matches InternalViewPainter's formula, so with equal
 * blurMargin both arcs share one oval.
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

class ProgressViewPainter(
    val context: Context,
    var painterColor: Int,
    private val blurMargin: Float,
    val max: Int,
    private val startAngle: Float,
    private val endAngle: Float
) : Painter {
    private var width = 0
    private var height = 0
    /**
     * 进度顺时针旋转的角度
     */
    private var plusAngle = 0f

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


    private fun initExternalCircle() {
        // Half the stroke, half of blurMargin and the scale gap, keeping the centred stroke inside
        // the view.
        val margin = painterStrokeWidth / 2 + blurMargin / 2 + marginFromScaleToProgress
        circle[margin, margin, width - margin] = height - margin
    }

    override fun draw(canvas: Canvas) {
        canvas.drawArc(circle, startAngle, plusAngle, false, paint)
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
        initExternalCircle()
    }

    /**
     * 按数值设置进度的角度
     * @param value Float
     */
    fun setValue(value: Float) {
        // A zero value is drawn as if it were 0.1, so a sliver still shows. For example, with
        // endAngle 240 and max 80, value 40 gives 120 degrees and value 0 gives 0.3.
        plusAngle = if (value == 0f)
            endAngle * 0.1f / max.toFloat()
        else
            endAngle * value / max.toFloat()
    }

    private fun initPaint(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true//抗锯齿
        paint.strokeWidth = painterStrokeWidth
        paint.color = painterColor
        paint.style = Paint.Style.STROKE

        val path = Path()
        // Dash shape matches InternalViewPainter's: a bar painterLineWidth long, as tall as the
        // stroke, with 5 px corners.
        path.addRoundRect(RectF(0f, 0f, painterLineWidth, painterStrokeWidth), 5f, 5f, Path.Direction.CCW)

        // Repeats the bar every painterLineSpace with no phase offset, rotated along the arc.
        paint.pathEffect = PathDashPathEffect(path, painterLineSpace, 0f, PathDashPathEffect.Style.ROTATE)
        return paint
    }

}
