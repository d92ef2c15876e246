package com.pelnonix.netspeed.core.view.signal.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.content.ContextCompat

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.view.signal.toDpInSignal
import com.pelnonix.netspeed.core.view.signal.toSpInSignal

/**
 * Draws nine text labels fanned across the gauge's arc. The init block builds the label strings
 * once from max. draw rotates the canvas about the view centre for each label and lays it out at
 * the top. The text colour comes from a resource, so setColor only changes the value getColor
 * returns.
 */
open class ScaleValuePainter(
    val context: Context,private var painterColor: Int,
    private val blurMargin: Float,
    val max: Int,
    val startAngle: Float,
    val endAngle: Float
): Painter {
    private var width = 0
    private var height = 0

    /**
     * 弧形背景
     */
    private val circle = RectF()

    private val textPaint: TextPaint by lazy { initTextPaint() }

    /**
     * 画笔配置
     */
    private var painterLineWidth = context.toDpInSignal(2)
    private var painterLineSpace = context.toDpInSignal(80)
    private var painterStrokeWidth = context.toDpInSignal(24)


    private val ticks = ArrayList<String>()

    init {
        // Integer division: max 80 gives 10, and a max below 8 gives 0, making every middle label
        // "-0".
        val intervalValue = max / 8
        ticks.clear()
        for (i in 0..8) {
            when (i) {
                0 -> ticks.add("-1")
                8 -> ticks.add("<-80")
                else -> ticks.add("-${intervalValue * i}")
            }
        }
        // String sort, not numeric. For max 80 it yields "<-80", "-70" … "-20", "-10", "-1",
        // because '<' sorts above '-' and "-10" sorts above its prefix "-1".
        ticks.sortDescending()
    }

    private fun initCircle() {
        val margin = painterStrokeWidth / 2 + blurMargin / 2
        circle[margin, margin, width - margin] = height - margin
    }


    override fun draw(canvas: Canvas) {
        drawTicks(canvas)
    }

    override fun setColor(color: Int) {
        painterColor = color
    }

    override fun getColor(): Int {
        return painterColor
    }

    override fun onSizeChanged(height: Int, width: Int) {
        this.width = width
        this.height = height

        initCircle()
    }

    private fun drawTicks(c: Canvas) {
        if (ticks.size == 0) {
            return
        }
        // Nine labels over eight gaps: with endAngle 240 they sit at -120, -90 … +120 degrees
        // around the top centre. This local startAngle hides the constructor's.
        val degreesPerUnit = endAngle / 8
        val startAngle = -endAngle / 2
        ticks.forEachIndexed { index, tick ->
            c.save()
            c.rotate(startAngle + index * degreesPerUnit, width * 0.5f, height * 0.5f)
            // Shifts the text 10 px down in the rotated frame; StaticLayout centres it across the
            // full width, so it sits at the top centre.
            c.translate(0f, 10f)
            StaticLayout(tick, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false).draw(c)
            c.restore()
        }
    }

    private fun initTextPaint(): TextPaint {
        val text = TextPaint(Paint.ANTI_ALIAS_FLAG)
        text.color = ContextCompat.getColor(context, R.color.colorLabel)
        text.textSize = context.toSpInSignal(16)
        return text
    }

}
