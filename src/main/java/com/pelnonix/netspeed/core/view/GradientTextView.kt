/*
 * TextView whose text is painted with a horizontal gradient from colorMain to colorMainGradient.
 * The shader is set on the paint only when the size changes, so it appears from the first layout
 * on and is rebuilt for each new width.
 */
package com.pelnonix.netspeed.core.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pelnonix.netspeed.R

/**
 * 说明: 渐变色文字
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // With CLAMP, any text drawn beyond the gradient's span keeps the end colours.
        super.onSizeChanged(w, h, oldw, oldh)
        // The text is painted with the app's main colours, left to right across the view width.
        paint.shader = LinearGradient(
            0F, 0F, w.toFloat(), 0F,
            ContextCompat.getColor(context, R.color.colorMain),
            ContextCompat.getColor(context, R.color.colorMainGradient),
            Shader.TileMode.CLAMP
        )
    }
}
