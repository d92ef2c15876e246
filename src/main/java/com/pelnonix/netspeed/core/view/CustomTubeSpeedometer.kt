/*
 * TubeSpeedometer whose progress is filled with a horizontal gradient. The two colours are stored
 * when they are set. The shader is rebuilt from them both when they are set and on every size
 * change, because the gradient spans the current width. Until the colours are set, both are 0, a
 * fully transparent colour.
 */
package com.pelnonix.netspeed.core.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.github.anastr.speedviewlib.TubeSpeedometer

/**
 * 说明: 测速仪表盘，进度部分以渐变色填充
 */
class CustomTubeSpeedometer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TubeSpeedometer(context, attrs, defStyleAttr) {

    // 渐变起止颜色
    private var fillStartColor: Int = 0
    /**
     * Holds resolved colour ints, not resource ids.
     */
    private var fillEndColor: Int = 0

    /**
     * 设置进度填充的渐变色，从左到右横跨整个控件宽度
     */
    fun setSpeedometerFillGradientColor(@ColorRes startColorRes: Int, @ColorRes endColorRes: Int) {
        fillStartColor = ContextCompat.getColor(context, startColorRes)
        fillEndColor = ContextCompat.getColor(context, endColorRes)
        updateFillShader()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient spans the view width, so it is rebuilt whenever the width changes.
        updateFillShader()
    }

    private fun updateFillShader() {
        // Before layout the width is 0, which makes a zero-length gradient. onSizeChanged replaces
        // it once the view has a size.
        speedometerShader = LinearGradient(
            0F, 0F, width.toFloat(), 0F,
            fillStartColor, fillEndColor, Shader.TileMode.CLAMP
        )
        // Redraws so that a new shader shows without waiting for the next speed change.
        invalidate()
    }
}
