/*
 * Glide helper that loads a drawable resource as an animated GIF into an ImageView. The request is
 * tied to the view's lifecycle.
 */
package com.pelnonix.netspeed.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/**
 * 用Glide加载gif资源
 */
fun ImageView.loadGif(@DrawableRes resId: Int) {
    Glide.with(this).asGif().load(resId).into(this)
}
