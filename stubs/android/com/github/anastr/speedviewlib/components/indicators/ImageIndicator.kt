// Small working replacement of SpeedView's ImageIndicator (com.github.anastr.speedviewlib), not served by the registries.
package com.github.anastr.speedviewlib.components.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * A needle drawn from an image that points up, centred on the dial at its own size (the dial's
 * size when it has none) and turned to the speed's degree.
 */
class ImageIndicator(context: Context, private val drawable: Drawable) :
    Indicator<ImageIndicator>(context) {

    override fun draw(canvas: Canvas, centerX: Float, centerY: Float, size: Float, degree: Float) {
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth.toFloat() else size
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight.toFloat() else size
        drawable.setBounds(
            (centerX - width / 2).toInt(), (centerY - height / 2).toInt(),
            (centerX + width / 2).toInt(), (centerY + height / 2).toInt()
        )
        canvas.save()
        canvas.rotate(90f + degree, centerX, centerY)
        drawable.draw(canvas)
        canvas.restore()
    }
}
