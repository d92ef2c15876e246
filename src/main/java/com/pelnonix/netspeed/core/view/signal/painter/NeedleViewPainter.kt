/*
 * Draws the gauge needle as a bitmap stretched into a square centred on the view and rotated about
 * that centre. onSizeChanged fixes the centre and the square through setMyBounds. setValue
 * converts a reading into plusAngle, which the next draw applies.
 */
package com.pelnonix.netspeed.core.view.signal.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect

import com.pelnonix.netspeed.core.view.signal.SignalStrengthView.Companion.MARGIN_NEEDLE
import com.pelnonix.netspeed.core.view.signal.SignalStrengthView.Companion.MARGIN_SCALE
import com.pelnonix.netspeed.core.view.signal.toDpInSignal
import com.pelnonix.netspeed.util.Logger

class NeedleViewPainter(
    val context: Context,
    private val bitmap: Bitmap,
    private val max: Int,
    val startAngle: Float,
    val endAngle: Float
) : Painter {
    private var width = 0
    private var height = 0

    private var color:Int = 0

    private var marginFromScaleToProgress = context.toDpInSignal(MARGIN_SCALE).toInt()

    private var painterStrokeWidth = context.toDpInSignal(2)

    // 针图要旋转的角度变量
    private var plusAngle = 0f

    // 目标指针图的放置
    private val mRect = Rect()

    private val mImagePaint: Paint by lazy { initPaint() }

    private var centerX = 0

    private var centerY = 0


    private fun initPaint(): Paint {
        val result = Paint()
        result.isAntiAlias = true
        result.strokeWidth = painterStrokeWidth
        return result
    }


    private fun setMyBounds(width: Int, height: Int) {
        centerX = width / 2
        centerY = height / 2
        Logger.d(TAG, "width: $width , height:$height")

        // Radius is half the width minus the needle and scale margins; height is ignored, so the
        // square is sized by width. For example, width 400, needle margin 40 and scale margin 16
        // give r 144 and a box spanning 56..344 across.
        val r = (width * 1f / 2 - context.toDpInSignal(MARGIN_NEEDLE)).toInt() - marginFromScaleToProgress
        mRect.left = (centerX - r).toInt()
        mRect.top = centerY - r
        mRect.right = centerX + r
        mRect.bottom = centerY + r
    }

    companion object {
        const val TAG = "NeedleViewPainter"
    }

    override fun draw(canvas: Canvas) {
        // save/restore keeps the rotation from affecting whatever is drawn on the canvas
        // afterwards.
        canvas.save()
        // Adds the anti-alias flag to every paint used while this filter is set.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG
        )
        canvas.rotate(plusAngle, centerX.toFloat(), centerY.toFloat())
        // A null source rect draws the whole bitmap scaled into mRect.
        canvas.drawBitmap(bitmap, null, mRect, mImagePaint)
        canvas.restore()
    }

    override fun setColor(color: Int) {
    }


    override fun getColor(): Int {
        return color
    }

    override fun onSizeChanged(height: Int, width: Int) {
        this.width = width
        this.height = height
        setMyBounds(width, height)
    }

    /**
     * 设置指针针图的旋转角度用户数据,直接设置进去
     *
     * @param value
     */
    fun setValue(value: Float) {
        // Maps 0..max onto -endAngle/2..+endAngle/2, so half of max leaves the bitmap unrotated.
        // For example, endAngle 240, max 80 and value 20 give 20/80*240-120 = -60.
        val currentAngle = value / max * endAngle - endAngle / 2
        plusAngle = currentAngle
        Logger.d(TAG, "setValue: $value, plusAngle: $plusAngle")
    }
}
