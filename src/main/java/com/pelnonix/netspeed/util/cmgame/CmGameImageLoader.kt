/*
 * Adapts the game SDK's image-loading callback to Glide, showing the given drawable resource as a
 * placeholder while the URL loads into the view.
 */
package com.pelnonix.netspeed.util.cmgame

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cmcm.cmgame.IImageLoader

class CmGameImageLoader : IImageLoader {
    override fun loadImage(context: Context, imageUrl: String, imageView: ImageView, defRsid: Int) {
        val options = RequestOptions()
        options.placeholder(defRsid)
        Glide.with(context).load(imageUrl).apply(options).into(imageView)
    }
}
