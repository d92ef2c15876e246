/*
 * Runs a signal-boost screen: a logo spins while a signalex request runs on the IO dispatcher and
 * a rewarded video ad loads alongside it. The request result and the ad's readiness are tracked in
 * the flags isSpeedUp and isAdPrepare. Whichever of the two arrives second triggers
 * startDisplayAd. Closing the ad, a video error, or the non-ad branch leads to gotoResult. That
 * opens SignalUpResultActivity with the composite and strength values, or shows a failure toast
 * and finishes. Both the ad and the result wait until DURATION_ROTATE has passed since startTime.
 */
package com.pelnonix.netspeed.ui.signal

import android.content.Intent
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.extension.toDoActionForReView
import com.pelnonix.netspeed.core.extension.toReviewByAd
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.data.SignalexBean
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.loadGif
import com.pelnonix.netspeed.util.ttad.AdVideoInteractionListener
import com.pelnonix.netspeed.util.ttad.TTAdRewardVideoSDKHelper
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.kodein.di.direct
import org.kodein.di.generic.instance
import kotlin.math.abs

class WifiSignalUpActivity : BaseActivity() {

    /**
     * Set when the activity is constructed and never reset, so every minimum-spin wait is measured
     * from this moment.
     */
    private var startTime: Long = System.currentTimeMillis()
    private var adRewardVideoSDKHelper: TTAdRewardVideoSDKHelper? = null

    private var isAdPrepare: Boolean = false
    private var isVideoError: Boolean = false
    internal var isSpeedUp: Boolean = false
    /**
     * Starts true and is false only between onAdPrepare and onAdClose or onVideoError; handleBack
     * returns its negation.
     */
    private var cancelled = true

    /**
     * Stays null until the request returns, and a null value after that counts as failure.
     */
    internal var result: SignalexBean? = null

    override val activityProperties: ActivityProperties =
            ActivityProperties(R.layout.activity_wifi_signal_up, true, R.string.wifi_signal_up, true)

    internal val speedViewModel: SpeedViewModel by lazy {
        ViewModelProvider(this, direct.instance<ViewModelProvider.Factory>())
                .get(SpeedViewModel::class.java)
    }

    private val rotateAnimation: RotateAnimation by lazy {
        RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true
            // It repeats forever. The view turns about its centre, one full turn per
            // DURATION_ROTATE, until clearAnimation.
            repeatCount = RotateAnimation.INFINITE
            interpolator = LinearInterpolator()
            duration = DURATION_ROTATE
        }
    }

    override fun init() {
        super.init()

        findViewById<TextView>(R.id.default_note).toReviewByAd(sp.isInReview())

        // The listener is attached before initCreateAd, so ad callbacks are routed to
        // rewardAdInteractionListener.
        adRewardVideoSDKHelper = TTAdRewardVideoSDKHelper(this, sp.userId, sp.isInReview()).apply {
            adVideoInteractionListener = rewardAdInteractionListener
            initCreateAd()
        }

        findViewById<ImageView>(R.id.load_refresh_logo)
                .startAnimation(rotateAnimation)

        findViewById<ImageView>(R.id.anim_logo)
                .loadGif(R.drawable.gif_speed_up)

        lifecycleScope.launch {

            result = withContext(Dispatchers.IO) {
                speedViewModel.postSignalex()
            }

            // A failed request toasts and finishes straight away, without waiting for the ad or
            // the minimum spin time.
            if (null == result) {
                makeShortToast(R.string.wifi_signal_up_fail)
                finish()
                return@launch
            }
            isSpeedUp = true
            // Passes sp.isInReview() with two actions: one goes straight to the result, the other
            // shows the ad, or the result if the video has already failed.
            toDoActionForReView(sp.isInReview(), {
                gotoResult()
            }, {
                if (isVideoError) gotoResult() else startDisplayAd()
            })
        }

    }

    private val rewardAdInteractionListener: AdVideoInteractionListener = object : AdVideoInteractionListener {
        override fun onAdPrepare() {
            // A ready ad alone does not display; startDisplayAd still needs isSpeedUp, which is
            // set only after a non-null result.
            cancelled = false
            isAdPrepare = true
            startDisplayAd()
        }

        override fun onAdClose() {
            cancelled = true
            gotoResult()
        }

        // With no ad to show, the result follows the request: at once if it has returned, else
        // when it does.
        override fun onVideoError() {
            cancelled = true
            isVideoError = true
            if (result != null) gotoResult()
        }
    }


    internal fun startDisplayAd() {
        // Both flags are cleared before launching, so the ad is shown at most once per pair. For
        // example, if the ad is ready first, this call does nothing; when the request returns, the
        // second call displays it.
        if (isSpeedUp && isAdPrepare) {
            isSpeedUp = false
            isAdPrepare = false
            lifecycleScope.launch(Dispatchers.Main) {
                // Let the rotation run for at least DURATION_ROTATE before continuing
                val elapsedMillis = System.currentTimeMillis() - startTime
                if (elapsedMillis < DURATION_ROTATE) {
                    // For example, a call at 1200 ms after startTime waits 1800 ms, and a call at
                    // 3500 ms does not wait.
                    val delay = abs(DURATION_ROTATE - elapsedMillis)
                    delay(delay)
                }
                adRewardVideoSDKHelper?.displayAd()
            }
        }
    }

    internal fun gotoResult() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Let the rotation run for at least DURATION_ROTATE before continuing
            val elapsedMillis = System.currentTimeMillis() - startTime
            if (elapsedMillis < DURATION_ROTATE) {
                val delay = abs(DURATION_ROTATE - elapsedMillis)
                delay(delay)
            }
            // Reached with a null result only when the ad closes before the request returns; that
            // case also ends as a failure.
            result?.let {
                findViewById<ImageView>(R.id.load_refresh_logo).clearAnimation()
                findViewById<ImageView>(R.id.load_refresh_logo).setImageResource(R.drawable.ic_completed)
                val intent = Intent(this@WifiSignalUpActivity, SignalUpResultActivity::class.java)
                val bundle = Bundle()
                bundle.putString("composite", it.composite)
                bundle.putString("strength", it.strength)
                // The two strings travel in a nested Bundle under the extra key "result".
                intent.putExtra("result", bundle)
                startActivity(intent)
                finish()
            } ?: kotlin.run {
                makeShortToast(R.string.wifi_signal_up_fail)
                finish()
            }
        }

    }

    companion object {
        /**
         * In milliseconds; this is both the time for one turn of the logo and the minimum spin
         * time before the ad or the result.
         */
        const val DURATION_ROTATE = 3000L
    }

    override fun handleBack(): Boolean {
        return !cancelled
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the endless rotation and releases the ad helper when the screen goes away.
        findViewById<ImageView>(R.id.load_refresh_logo)?.clearAnimation()
        adRewardVideoSDKHelper?.onDestroyAd()
        Logger.d(TAG, "onDestroy")
    }

}
