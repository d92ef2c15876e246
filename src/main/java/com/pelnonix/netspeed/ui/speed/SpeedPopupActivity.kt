package com.pelnonix.netspeed.ui.speed

import android.content.Intent
import android.os.CountDownTimer
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.toDoActionForReView
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.ttad.AdVideoInteractionListener
import com.pelnonix.netspeed.util.ttad.TTAdBannerSDKHelper
import com.pelnonix.netspeed.util.ttad.TTAdRewardVideoSDKHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeedPopupActivity : BaseActivity() {

    private var timer: CountDownTimer? = null
    private var adBannerSDKHelper: TTAdBannerSDKHelper? = null
    private var adRewardVideoSDKHelper: TTAdRewardVideoSDKHelper? = null
    /**
     * Set when the countdown ends or the button is tapped. It silences later ticks and is required
     * before the reward video may show.
     */
    private var cancelled = false
    /**
     * Cleared just before display, so each prepare shows the video at most once.
     */
    private var isAdPrepare = false
    private var isVideoError = false
    /**
     * Set by a banner click. It holds the video back until onResume clears it and retries.
     */
    private var forceGoAd = false
    /**
     * Gives a 4000 ms countdown ticking every 1000 ms. The label shows whole seconds left, for
     * example 2500 ms gives 2.
     */
    private val second = 4

    override val activityProperties = ActivityProperties(R.layout.activity_speed_popup, false)

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.auto_look_text).hide()
        timer = object : CountDownTimer(second * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (cancelled) return
                findViewById<TextView>(R.id.auto_look_text).text =
                    getString(R.string.speed_popup_auto_look, millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // The button sets this flag and cancels the timer, so a tap stops this path from
                // acting a second time.
                if (cancelled) return
                cancelled = true
                toDoActionForReView(
                    sp.isInReview(), { gotoLookResult() }
                ) {
                    loadRewardVideo()
                }
            }
        }
        // Review mode starts counting without waiting for the banner outcome.
        if (sp.isInReview()) { startTimer() }

        adBannerSDKHelper = TTAdBannerSDKHelper(
            this, findViewById<FrameLayout>(R.id.ads_container), sp.isInReview(), 304f
        ).apply {
            onAdPrepare = { displayAd() }
            onAdClick = {
                forceGoAd = true
            }
            // Success and error both start the countdown, so outside review mode it waits only for
            // the banner to settle.
            onAdSuccess = {
                startTimer()
            }
            onAdError = {
                startTimer()
            }
        }
        adRewardVideoSDKHelper =
            TTAdRewardVideoSDKHelper(this, sp.userId, sp.isInReview()).apply {
                // The listener is attached before initCreateAd, so it is in place before loading
                // begins.
                adVideoInteractionListener = rewardAdInteractionListener
                initCreateAd()
            }

        findViewById<Button>(R.id.look_result_btn).setOnSingleClickListener {
            cancelled = true
            timer?.cancel()
            toDoActionForReView(
                sp.isInReview(), { gotoLookResult() }
            ) {
                loadRewardVideo()
            }
        }
    }

    private fun startTimer() {
        findViewById<TextView>(R.id.auto_look_text).show()
        timer?.start()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun loadRewardVideo() {
        // A failed video sends the user straight to the results instead of waiting.
        if (isVideoError) {
            gotoLookResult()
        } else if (isAdPrepare && cancelled && !forceGoAd) {
            Logger.d(TAG, "displayAd")
            isAdPrepare = false
            adRewardVideoSDKHelper?.displayAd()
        }
    }

    /**
     * Shows the reward video once it is ready and the user has moved on,
     * and opens the result screen when the video closes or fails.
     */
    private val rewardAdInteractionListener = object : AdVideoInteractionListener {
        override fun onAdPrepare() {
            isAdPrepare = true
            loadRewardVideo()
        }

        override fun onAdClose() {
            gotoLookResult()
        }

        override fun onVideoError() {
            isVideoError = true
            // If the user has not moved on yet, the later button or timer call reaches
            // loadRewardVideo, which sees isVideoError.
            if (cancelled) gotoLookResult()

        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun gotoLookResult() {
        // Navigation runs on the main thread in a coroutine tied to this activity's lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            val bundle = intent.getBundleExtra("result")
            Intent(this@SpeedPopupActivity, SpeedResultActivity::class.java).run {
                putExtra("result", bundle)
                startActivity(this)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning after a banner click clears the hold and retries showing the video.
        if (forceGoAd) {
            forceGoAd = false
            loadRewardVideo()
        }
    }

    override fun onStop() {
        super.onStop()
        // The countdown is cancelled and hidden here, and onResume does not restart it.
        timer?.cancel()
        findViewById<TextView>(R.id.auto_look_text).hide()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases both ad helpers with the activity.
        adBannerSDKHelper?.onDestroyAd()
        adRewardVideoSDKHelper?.onDestroyAd()
    }
}
