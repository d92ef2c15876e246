// Plain stand-in for the Pangle (Bytedance) ad SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

import android.app.Activity

/**
 * A placeholder reward video: showing it plays nothing and reports at once that it was shown,
 * watched to the end, rewarded and closed.
 */
class TTRewardVideoAd internal constructor() {

    interface RewardAdInteractionListener {
        fun onAdShow()

        fun onAdVideoBarClick()

        fun onAdClose()

        fun onVideoComplete()

        fun onVideoError()

        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?)

        fun onSkippedVideo()
    }

    private var rewardAdInteractionListener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        rewardAdInteractionListener = listener
    }

    fun showRewardVideoAd(activity: Activity?) {
        rewardAdInteractionListener?.run {
            onAdShow()
            onVideoComplete()
            // Reports amount 0 and no reward name, whereas the Pangle SDK passes the amount and
            // name set for the ad slot.
            onRewardVerify(true, 0, null, 0, null)
            onAdClose()
        }
    }
}
