// Plain stand-in for the Pangle (Bytedance) ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

import android.view.View

/**
 * A placeholder banner ad; width and height are its size in dp.
 */
class TTNativeExpressAd internal constructor(
    private val view: View,
    private val width: Float,
    private val height: Float
) {

    /**
     * This stub never calls onAdShow or onAdClicked; the SDK calls them when the banner is shown
     * or tapped.
     */
    interface ExpressAdInteractionListener {
        fun onAdClicked(view: View, type: Int)

        fun onAdShow(view: View, type: Int)

        fun onRenderFail(view: View, msg: String, code: Int)

        fun onRenderSuccess(view: View, width: Float, height: Float)
    }

    private var expressInteractionListener: ExpressAdInteractionListener? = null
    private var downloadListener: TTAppDownloadListener? = null

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener) {
        expressInteractionListener = listener
    }

    /**
     * Stored only: the placeholder is not an app download (see getInteractionType).
     */
    fun setDownloadListener(listener: TTAppDownloadListener) {
        downloadListener = listener
    }

    /**
     * 2 (opens in a browser) for the placeholder; 4 would be an app download.
     */
    fun getInteractionType(): Int = INTERACTION_TYPE_BROWSER

    /**
     * Rendering the placeholder always succeeds at once.
     */
    fun render() {
        expressInteractionListener?.onRenderSuccess(view, width, height)
    }

    fun destroy() {
        expressInteractionListener = null
        downloadListener = null
    }

    companion object {
        private const val INTERACTION_TYPE_BROWSER = 2
    }
}
