// Plain stand-in for the Pangle (Bytedance) ad SDK's TTSplashAd (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

import android.view.View

/**
 * A placeholder splash ad. Once its interaction listener is set, its time is over at once
 * (onAdTimeOver is posted).
 */
class TTSplashAd internal constructor(val splashView: View?) {

    interface AdInteractionListener {
        fun onAdClicked(view: View, type: Int)

        fun onAdShow(view: View, type: Int)

        fun onAdSkip()

        fun onAdTimeOver()
    }

    fun setSplashInteractionListener(listener: AdInteractionListener) {
        // onAdShow never fires here, unlike Pangle, which shows the ad before its time is over.
        TTAdNative.mainHandler.post { listener.onAdTimeOver() }
    }
}
