/*
 * Runs the Wi-Fi speed-up screen. It spins a loading icon, prepares a reward video ad and posts
 * the speed-up request off the main thread, then plays the ad or moves straight on to
 * SpeedUpResultActivity. The request callback and the ad listener each set a flag, and
 * startDisplayAd goes ahead only once both are set, so the ad waits for whichever finishes last.
 * Closing the ad, or an ad error once the result exists, leads to gotoResult. gotoResult waits
 * until the icon has spun for DURATION_ROTATE since startTime, then hands the four result strings
 * on and finishes.
 */
package com.pelnonix.netspeed.ui.signal

import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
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
import com.pelnonix.netspeed.data.SpeedUpBean
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.loadGif
import com.pelnonix.netspeed.util.ttad.AdVideoInteractionListener
import com.pelnonix.netspeed.util.ttad.TTAdRewardVideoSDKHelper
import com.pelnonix.netspeed.viewmodel.SpeedViewModel

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.direct
import org.kodein.di.generic.instance

class WifiSpeedUpActivity : BaseActivity() {

    companion object {
        /**
         * Minimum time in milliseconds the loading icon spins before the ad or the result appears;
         * it is also the length of one full turn.
         */
        const val DURATION_ROTATE = 3000L
    }

    override val activityProperties: ActivityProperties =
        ActivityProperties(R.layout.activity_wifi_speed_up, true, R.string.wifi_speed_up, true)

    private val speedViewModel by lazy {
        ViewModelProvider(
            this,
            direct.instance<ViewModelProvider.Factory>()
        )[SpeedViewModel::class.java]
    }

    private var adRewardVideoSDKHelper: TTAdRewardVideoSDKHelper? = null
    /**
     * Set when a non-null result arrives and cleared by startDisplayAd once it has used it.
     */
    internal var isSpeedUp = false
    /**
     * Set by onAdPrepare; paired with isSpeedUp so that the ad is displayed once.
     */
    private var isAdPrepare = false
    /**
     * Lets the request callback go straight to the result when the ad has already failed before
     * the request returned.
     */
    private var isVideoError = false
    internal var result: SpeedUpBean? = null
    /**
     * Taken when the activity object is built, so the minimum spin time counts from then rather
     * than from init.
     */
    private var startTime = System.currentTimeMillis()
    /**
     * Starts true, turns false while a prepared ad is pending, and turns true again on close or
     * error; handleBack returns its negation.
     */
    private var cancelled: Boolean = true

    private val rotateAnimation by lazy {
        // Turns the view about its own centre once per DURATION_ROTATE, repeating at constant
        // speed until the animation is cleared.
        RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
            duration = DURATION_ROTATE
        }
    }

    private val rewardAdInteractionListener = object : AdVideoInteractionListener {
        override fun onAdPrepare() {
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

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.default_note).toReviewByAd(sp.isInReview())
        adRewardVideoSDKHelper = TTAdRewardVideoSDKHelper(this, sp.userId, sp.isInReview()).apply {
            adVideoInteractionListener = rewardAdInteractionListener
            initCreateAd()
        }
        findViewById<ImageView>(R.id.anim_logo).loadGif(R.drawable.gif_speed_up)
        findViewById<ImageView>(R.id.load_refresh_logo).startAnimation(rotateAnimation)
        // A null result from the request shows the failure toast and finishes the screen without
        // trying the ad.
        lifecycleScope.launch {
            result = withContext(Dispatchers.IO) {
                speedViewModel.postSpeedUp()
            }
            if (result == null) {
                makeShortToast(R.string.wifi_speed_up_fail)
                finish()
                return@launch
            }
            isSpeedUp = true
            toDoActionForReView(sp.isInReview(),
                { gotoResult() },
                { if (isVideoError) gotoResult() else startDisplayAd() }
            )
        }
    }

    internal fun startDisplayAd() {
        // Either onAdPrepare or the request callback may arrive first, and only the later call
        // passes this check; clearing both flags stops a second display.
        if (isSpeedUp && isAdPrepare) {
            isSpeedUp = false
            isAdPrepare = false
            lifecycleScope.launch(Dispatchers.Main) {
                // let the rotation run for at least DURATION_ROTATE before continuing
                val offset = System.currentTimeMillis() - startTime
                // For example, 1200 ms after startTime the wait is 3000 - 1200 = 1800 ms; after
                // 3000 ms there is no wait.
                if (offset < DURATION_ROTATE) {
                    delay(abs(DURATION_ROTATE - offset))
                }
                adRewardVideoSDKHelper?.displayAd()
            }
        }
    }

    /**
     * Reached from the ad close, the ad error or the request path; if result is still null it
     * shows the failure toast instead of opening the result screen.
     */
    internal fun gotoResult() {
        lifecycleScope.launch(Dispatchers.Main) {
            val offset = System.currentTimeMillis() - startTime
            if (offset < DURATION_ROTATE) {
                delay(abs(DURATION_ROTATE - offset))
            }
            result?.also { result ->
                findViewById<ImageView>(R.id.load_refresh_logo).clearAnimation()
                findViewById<ImageView>(R.id.load_refresh_logo)
                    .setImageResource(R.drawable.ic_completed)
                startActivity(Intent(this@WifiSpeedUpActivity, SpeedUpResultActivity::class.java).apply {
                    // Packs the four strings into one Bundle under the key "result" for
                    // SpeedUpResultActivity.
                    putExtra("result", Bundle().apply {
                        putString("composite", result.composite)
                        putString("download", result.download)
                        putString("video", result.video)
                        putString("game", result.game)
                    })
                })
                finish()
            } ?: run {
                makeShortToast(R.string.wifi_speed_up_fail)
                finish()
            }
        }
    }

    override fun handleBack(): Boolean {
        return !cancelled
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the spin and releases the ad helper when the screen is destroyed.
        findViewById<ImageView>(R.id.load_refresh_logo)?.clearAnimation()
        adRewardVideoSDKHelper?.onDestroyAd()
        Logger.d(TAG, "onDestroy")
    }
}
