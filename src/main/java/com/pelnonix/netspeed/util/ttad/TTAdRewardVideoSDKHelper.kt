/*
 * Loads and shows one rewarded video ad through TTAdSdk for an Activity held by a weak reference.
 * The caller sets adVideoInteractionListener, calls initCreateAd, waits for onAdPrepare (sent once
 * the SDK has cached the video), then calls displayAd; onDestroyAd drops the loaded ad. Results
 * reach the caller only through that listener, and a review flag or a lost Activity skips loading
 * and reports onIsReview.
 */
package com.pelnonix.netspeed.util.ttad

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.pelnonix.netspeed.core.extension.getPhoneHeightWithDp
import com.pelnonix.netspeed.core.extension.getPhoneWidthWithDp
import com.pelnonix.netspeed.util.Logger
import java.lang.ref.WeakReference

class TTAdRewardVideoSDKHelper(val context: Activity, val userId: String, val isReview: Boolean) {

    companion object {
        private const val TAG = "TTAdRewardVideoSDKHelper"
    }

    /**
     * Every SDK call reads the Activity through this handle rather than through context.
     */
    private val reference: WeakReference<Activity> = WeakReference(context)
    var adVideoInteractionListener: AdVideoInteractionListener? = null

    /**
     * Set by the load callback and cleared by onDestroyAd; displayAd does nothing while it is
     * null.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null


    fun initCreateAd() {
        // Either case ends the request before any SDK call, so the caller gets onIsReview instead
        // of onAdPrepare or onVideoError.
        if (isReview || reference.get() == null) {
            adVideoInteractionListener?.onIsReview()
            return
        }

        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(reference.get())
        val rewardAdSlot = AdSlot.Builder()
            .setCodeId("YOUR_REWARD_AD_CODE_ID")
            .setExpressViewAcceptedSize(
                reference.get()!!.getPhoneWidthWithDp(),
                reference.get()!!.getPhoneHeightWithDp()
            )
            .setUserID(userId)
            .setOrientation(1)
            .build()

        mTTAdNative.loadRewardVideoAd(
            rewardAdSlot,
            object : TTAdNative.RewardVideoAdListener {
                // A loaded ad is only stored here; the caller hears it is ready later, in
                // onRewardVideoCached, and a null ad keeps the previous value.
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    Logger.d(TAG, "onRewardVideoAdLoad")
                    ad?.let {
                        rewardVideoAd = it
                    }
                }

                override fun onRewardVideoCached() {
                    Logger.d(TAG, "onRewardVideoCached")
                    adVideoInteractionListener?.onAdPrepare()
                }

                override fun onError(code: Int, message: String?) {
                    Logger.d(TAG, "onError")
                    adVideoInteractionListener?.onVideoError()
                }
            }
        )
    }

    /**
     * Attached to the ad in displayAd; only close, completion and error reach the caller, and the
     * other events are just logged.
     */
    private val rewardAdInteractionListener = object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() {
            Logger.d(TAG, "onAdShow")
        }

        override fun onAdVideoBarClick() {
            Logger.d(TAG, "onAdVideoBarClick")
        }

        override fun onAdClose() {
            Logger.d(TAG, "onAdClose")
            adVideoInteractionListener?.onAdClose()
        }

        override fun onVideoComplete() {
            Logger.d(TAG, "onVideoComplete")
            adVideoInteractionListener?.onVideoComplete()
        }

        override fun onVideoError() {
            Logger.d(TAG, "onVideoError")
            adVideoInteractionListener?.onVideoError()
        }

        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
            Logger.d(TAG, "onRewardVerify")
        }

        override fun onSkippedVideo() {
            Logger.d(TAG, "onSkippedVideo")
        }
    }

    fun displayAd() {
        // Called before the load finishes or after onDestroyAd, this shows nothing and reports
        // nothing.
        if (rewardVideoAd != null) {
            Logger.d(TAG, "showRewardVideoAd")
            rewardVideoAd?.setRewardAdInteractionListener(rewardAdInteractionListener)
            rewardVideoAd?.showRewardVideoAd(reference.get())
        }
    }

    fun onDestroyAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd = null
        }
    }

}
