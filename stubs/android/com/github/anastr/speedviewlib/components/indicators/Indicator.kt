// Small working replacement of SpeedView's Indicator (com.github.anastr.speedviewlib), not served by the registries.
package com.github.anastr.speedviewlib.components.indicators

import android.content.Context
import android.graphics.Canvas

/**
 * The needle of a speedometer.
 */
abstract class Indicator<I : Indicator<I>>(protected val context: Context) {
    /**
     * Draws the needle around (centerX, centerY) pointing at degree (0 = 3 o'clock, clockwise);
     * size is the dial's diameter.
     */
    abstract fun draw(canvas: Canvas, centerX: Float, centerY: Float, size: Float, degree: Float)
}
