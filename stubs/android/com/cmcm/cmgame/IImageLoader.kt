// Plain stand-in for the Cheetah (cmcm) mini-game SDK's IImageLoader (com.cmcm.cmgame); no game service is reached.
package com.cmcm.cmgame

import android.content.Context
import android.widget.ImageView

/**
 * Loads a game's image (imageUrl) into imageView, showing the drawable defRsid until then.
 */
interface IImageLoader {
    fun loadImage(context: Context, imageUrl: String, imageView: ImageView, defRsid: Int)
}
