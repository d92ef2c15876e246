/*
 * Requests one express banner ad through TTAdSdk at construction, unless isReview is true. The
 * init block sizes and loads the ad, and onNativeExpressAdLoad stores it and fires onAdPrepare.
 * The host then calls displayAd, which binds interaction listeners and renders. onRenderSuccess
 * swaps the rendered view into adsContainer and fires onAdSuccess. Load errors clear the container
 * and fire onAdError, and onDestroyAd clears the container and destroys the stored ad. The
 * callbacks are read only when the SDK responds, so they can be assigned after construction.
 */
package com.pelnonix.netspeed.util.ttad

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.pelnonix.netspeed.core.extension.clipOutlineCornerRadius
import com.pelnonix.netspeed.core.extension.getPhoneWidthWithDp
import com.pelnonix.netspeed.core.extension.toDp
import com.pelnonix.netspeed.util.Logger
import java.lang.ref.WeakReference

class TTAdBannerSDKHelper(
    val context: Activity,
    private val adsContainer: FrameLayout,
    isReview: Boolean = true,
    viewWidth: Float = 0f
) {
    /**
     * Set only by a successful load, and displayAd and onDestroyAd do nothing with it while it is
     * null.
     */
    private var expressAd: TTNativeExpressAd? = null
    private val reference = WeakReference(context)

    /**
     * Fired from the click listener that displayAd binds, so it never fires before displayAd.
     */
    var onAdClick: (() -> Unit)? = null

    var onAdSuccess: (() -> Unit)? = null

    /**
     * Signals that displayAd can now show something, because before this it finds no ad and
     * returns.
     */
    var onAdPrepare: (() -> Unit)? = null

    /**
     * Fired only for load errors, and render failures do not trigger it.
     */
    var onAdError: (() -> Unit)? = null

    init {
        //审核时隐藏广告
        if (!isReview) {
            if (reference.get() != null) {
                // viewWidth is in dp. Example: with viewWidth 0 on a 360 dp screen the width is
                // 336 dp and the requested height is 84 dp, a 4:1 ratio.
                val realViewWidth = if (viewWidth > 0) {
                    viewWidth
                } else reference.get()!!.getPhoneWidthWithDp() - 24

                // The ad loader is created from the activity read through the weak reference.
                val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(reference.get())
                // Requests exactly one ad, sized in dp at realViewWidth by a quarter of it.
                val adSlot: AdSlot = AdSlot.Builder()
                    .setCodeId("YOUR_AD_CODE_ID") //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量
                    .setExpressViewAcceptedSize(
                        realViewWidth,
                        realViewWidth / 4
                    ) //期望模板广告view的size,单位dp
                    .build()

                //调用loadBannerExpressAd()拉去广告
                adNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                    override fun onError(code: Int, message: String?) {
                        Logger.d(TAG, "onError - code$code, message：$message")
                        // Clears any previously shown ad, so a failed load leaves the container
                        // empty.
                        adsContainer.removeAllViews()
                        onAdError?.invoke()
                    }

                    override fun onNativeExpressAdLoad(ad: MutableList<TTNativeExpressAd>?) {
                        // A null or empty result returns silently, so neither onAdPrepare nor
                        // onAdError fires.
                        if (ad.isNullOrEmpty() || ad.first() == null) return
                        Logger.d(TAG, "onNativeExpressAdLoad")
                        // Only the first ad is kept, which matches the single-ad request.
                        expressAd = ad.first()
                        onAdPrepare?.invoke()
                    }
                })
            }
        }
    }

    /**
     * Rendering is asynchronous, so the view reaches the container only later in onRenderSuccess.
     */
    fun displayAd() {
        expressAd?.run {
            bindAdListener(this)
            render()
        }
    }

    /**
     * Clears the container first so no view of the destroyed ad stays on screen.
     */
    fun onDestroyAd() {
        adsContainer?.removeAllViews()
        expressAd?.run {
            if (this != null) destroy()
        }
    }

    /**
     * Attaches the interaction callbacks that connect SDK events to this helper's lambdas, and a
     * download listener for interaction type 4 only.
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                Logger.d(TAG, "onAdClicked")
                onAdClick?.invoke()
            }

            override fun onAdShow(view: View, type: Int) {
                Logger.d(TAG, "onAdShow")
            }

            // A render failure only logs, and the container keeps whatever it held.
            override fun onRenderFail(view: View, msg: String, code: Int) {
                Logger.d(TAG, "onRenderFail")
            }

            override fun onRenderSuccess(
                view: View,
                width: Float,
                height: Float
            ) {
                Logger.d(TAG, "onRenderSuccess - width:${width}height:${height}")
                // Clearing first keeps at most one ad view in the container, even if rendering
                // repeats.
                adsContainer.removeAllViews()
                adsContainer.addView(view)
                onAdSuccess?.invoke()
                //添加后裁剪圆角
                view.post {
                    view.clipOutlineCornerRadius(10.toDp())
                }
            }
        })
        // Other interaction types return here without a download listener.
        if (ad.getInteractionType() != 4) {
            return
        }
        // Every download callback is empty, so download progress is not reported anywhere.
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onDownloadActive(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
            }

            override fun onDownloadPaused(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
            }

            override fun onDownloadFailed(
                totalBytes: Long,
                currBytes: Long,
                fileName: String,
                appName: String
            ) {
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {}
            override fun onInstalled(fileName: String, appName: String) {}
            override fun onIdle() {}
        })
    }

    companion object {
        private const val TAG = "TTAdBannerSDKHelper"
    }
}
