/*
 * Plays a rewarded video ad and closes itself when the ad is closed, fails or reports review mode.
 * init builds a TTAdRewardVideoSDKHelper with the user id and review flag, attaches the listener
 * and starts ad creation, and the listener shows the ad once it is prepared. isCompleted, set by
 * onVideoComplete, decides whether closing the ad thanks the user. onDestroy releases the helper.
 */
package com.pelnonix.netspeed.ui.mine

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.util.ttad.AdVideoInteractionListener
import com.pelnonix.netspeed.util.ttad.TTAdRewardVideoSDKHelper

class SupportAdsActivity : BaseActivity() {
    private var adRewardVideoSDKHelper: TTAdRewardVideoSDKHelper? = null
    private var isCompleted = false // 是否看完广告

    override val activityProperties =
        ActivityProperties(R.layout.activity_support_ads,false)

    private val rewardAdInteractionListener = object :AdVideoInteractionListener{
        override fun onAdVideoBarClick() {
            super.onAdVideoBarClick()
        }

        override fun onAdPrepare() {
            adRewardVideoSDKHelper?.displayAd()
        }

        override fun onVideoComplete() {
            super.onVideoComplete()
            isCompleted = true
        }

        override fun onAdClose() {
            // Closing before the video completes leaves isCompleted false, so the screen finishes
            // without the thank-you toast.
            if (isCompleted) {
                // 广告看完之后，弹吐司感谢
                this@SupportAdsActivity.makeShortToast(R.string.thanks_support_toast)
            }
            finish()
        }

        override fun onIsReview() {
            super.onIsReview()
            finish()
        }

        override fun onVideoError() {
            isCompleted = false
            // 广告加载失败
            this@SupportAdsActivity.makeShortToast(R.string.load_support_fail)
            finish()
        }
    }
    override fun init() {
        super.init()
        adRewardVideoSDKHelper = TTAdRewardVideoSDKHelper(this,sp.userId,sp.isInReview()).apply {
            adVideoInteractionListener = rewardAdInteractionListener
            initCreateAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is nullable, so a destroy before init has assigned the helper skips the
        // release.
        adRewardVideoSDKHelper?.onDestroyAd()
    }
}
