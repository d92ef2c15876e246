/*
 * Contract for gauge layers: onSizeChanged takes height before width, and draw paints onto the
 * caller's canvas.
 */
package com.pelnonix.netspeed.core.view.signal.painter

import android.graphics.Canvas

interface Painter {
    fun onSizeChanged(height: Int, width: Int)
    fun draw(canvas: Canvas)

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    fun setColor(color: Int)

    /**
     * 获取画笔的颜色
     */
    fun getColor(): Int
}
