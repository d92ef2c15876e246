// Plain stand-in for the Pangle (Bytedance) ad SDK's TTAdNative (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Answers each load request on the main thread with one placeholder ad, or with
 * onError(FAIL_CODE, FAIL_MESSAGE) when TTAdSdk.failNextLoad is set.
 */
class TTAdNative internal constructor(private val context: Context) {

    interface SplashAdListener {
        fun onError(code: Int, message: String?)

        fun onTimeout()

        fun onSplashAdLoad(ad: TTSplashAd?)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)

        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)

        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)

        fun onRewardVideoCached()
    }

    /**
     * The splash view fills the accepted image size (px); timeout (ms) is not needed, as the
     * answer is posted at once.
     */
    fun loadSplashAd(adSlot: AdSlot, listener: SplashAdListener, timeout: Int) {
        // This stub never calls onTimeout, whereas the SDK calls it when no splash ad arrives
        // within timeout. The fail flag is taken at call time, not when the post runs.
        val fail = takeFailNextLoad()
        mainHandler.post {
            if (fail) {
                listener.onError(FAIL_CODE, FAIL_MESSAGE)
            } else {
                val view = placeholderAdView(context, adSlot.imgAcceptedWidth, adSlot.imgAcceptedHeight)
                listener.onSplashAdLoad(TTSplashAd(view))
            }
        }
    }

    /**
     * One banner whatever adCount asks; its view has the accepted express size (dp).
     */
    fun loadBannerExpressAd(adSlot: AdSlot, listener: NativeExpressAdListener) {
        val fail = takeFailNextLoad()
        mainHandler.post {
            if (fail) {
                listener.onError(FAIL_CODE, FAIL_MESSAGE)
            } else {
                val density = context.resources.displayMetrics.density
                val view = placeholderAdView(
                    context,
                    (adSlot.expressViewAcceptedWidth * density).toInt(),
                    (adSlot.expressViewAcceptedHeight * density).toInt()
                )
                listener.onNativeExpressAdLoad(
                    mutableListOf(
                        TTNativeExpressAd(view, adSlot.expressViewAcceptedWidth, adSlot.expressViewAcceptedHeight)
                    )
                )
            }
        }
    }

    /**
     * Loaded, then cached, in two posts.
     */
    fun loadRewardVideoAd(adSlot: AdSlot, listener: RewardVideoAdListener) {
        val fail = takeFailNextLoad()
        mainHandler.post {
            if (fail) {
                listener.onError(FAIL_CODE, FAIL_MESSAGE)
            } else {
                listener.onRewardVideoAdLoad(TTRewardVideoAd())
                mainHandler.post { listener.onRewardVideoCached() }
            }
        }
    }

    companion object {
        /**
         * A fixed code; the SDK reports error codes that vary with the cause.
         */
        const val FAIL_CODE = -1
        const val FAIL_MESSAGE = "placeholder ad load failed (TTAdSdk.failNextLoad)"

        internal val mainHandler: Handler
            get() = Handler(Looper.getMainLooper())

        private fun takeFailNextLoad(): Boolean {
            val fail = TTAdSdk.failNextLoad
            TTAdSdk.failNextLoad = false
            return fail
        }

        /**
         * A grey box with the word AD; a size of 0 or less fills the parent.
         */
        private fun placeholderAdView(context: Context, width: Int, height: Int): View =
            TextView(context).apply {
                text = "AD"
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.GRAY)
                layoutParams = ViewGroup.LayoutParams(
                    if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT,
                    if (height > 0) height else ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
    }
}
