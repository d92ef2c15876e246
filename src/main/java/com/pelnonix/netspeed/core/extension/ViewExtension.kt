/*
 * View helpers for visibility, click throttling, colours from resources, hiding in review mode and
 * clipping to rounded corners.
 */
package com.pelnonix.netspeed.core.extension

import android.graphics.Outline
import android.os.SystemClock
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

//防止重复点击：与上一次点击间隔不足interval毫秒的点击被忽略
fun View.setOnSingleClickListener(interval: Long = 500L, onClick: (View) -> Unit) {
    // Each call keeps its own last-click time in this closure, so the throttle applies per
    // listener.
    var lastClickTime: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // With the default 500 ms, clicks at 1000 and 1300 ms run only the first. A third click at
        // 1600 ms runs, because ignored clicks do not move lastClickTime.
        lastClickTime?.let { last ->
            if (now - last < interval) return@setOnClickListener
        }
        lastClickTime = now
        onClick(it)
    }
}

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

//审核相关：审核时隐藏
fun View.toReviewByAd(isReview: Boolean) {
    if (isReview) hide() else show()
}

//按圆角裁剪view
fun View.clipOutlineCornerRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Reads the width and height when the outline is requested, not when the provider is
            // set.
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    // Without this the outline only shapes the shadow, and the content is not cut to the rounded
    // rectangle.
    clipToOutline = true
}
