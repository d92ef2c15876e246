package com.pelnonix.netspeed.ui.tools

import android.content.Intent
import android.net.wifi.WifiManager
import android.os.CountDownTimer
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.toDoActionForReView
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.makeLongToast
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.stopAnim
import com.pelnonix.netspeed.core.extension.toAnimForBtn
import com.pelnonix.netspeed.core.extension.toRSSIValue
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.view.SpeedUpFreeView
import com.pelnonix.netspeed.core.view.signal.SignalStrengthView
import com.pelnonix.netspeed.ui.signal.WifiSpeedUpActivity
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.ttad.AdVideoInteractionListener
import com.pelnonix.netspeed.util.ttad.TTAdRewardVideoSDKHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

class WifiSignalTestActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(
        R.layout.activity_tool_signal,
        true,
        R.string.signal_wifi_title,
        true
    )

    companion object {
        // Upper bound for the gauge. getValueForView draws SIGNAL_MAX minus the absolute level, so
        // weaker signals give smaller values.
        const val SIGNAL_MAX = 80
    }

    /**
     * Test length: the timer runs 11000 ms with 1000 ms ticks.
     */
    private val second = 11
    private var timer: CountDownTimer? = null
    /**
     * Set when the ad has loaded and cleared once it is displayed.
     */
    private var isAdPrepare = false
    /**
     * Set when the ad fails, so later steps show the result without it.
     */
    private var isVideoError = false
    private var adRewardVideoSDKHelper: TTAdRewardVideoSDKHelper? = null

    /**信号是否测试开始*/
    var isStartSignalTest = false

    /**信号是否结束*/
    var cancelled = false

    /**
     * Zero means no reading yet, so the first reading is taken as its absolute value.
     */
    var lastLevel = 0

    /** 采样到的 RSSI 值 */
    val values = arrayListOf<Int>()

    override fun init() {
        super.init()

        /** 开始）按钮动画*/
        findViewById<TextView>(R.id.signal_start_btn).toAnimForBtn()
        // Both start at zero, which the gauge draws as 0.5.
        findViewById<TextView>(R.id.signal_text).text = 0.getValueForText()
        findViewById<SignalStrengthView>(R.id.signal_view).setValue(0.getValueForView(), true)

        // The ad starts loading as soon as the screen opens, so it can be ready by the time the
        // test ends.
        adRewardVideoSDKHelper = TTAdRewardVideoSDKHelper(this, sp.userId, sp.isInReview()).apply {
            adVideoInteractionListener = rewardAdInteractionListener
            initCreateAd()
        }

        findViewById<TextView>(R.id.signal_start_btn).setOnSingleClickListener {
            // Ignores taps while a test is running.
            if (isStartSignalTest) return@setOnSingleClickListener
            startSignal()
        }

        // The speed-up view follows the Wi-Fi state: non-null info marks it connected.
        networkMonitor.wifiInfo.observe(this) {
            if (it != null) {
                Logger.d(TAG, it.toString())
                findViewById<SpeedUpFreeView>(R.id.view_speed_up).setNetConnected(true)
            } else {
                findViewById<SpeedUpFreeView>(R.id.view_speed_up).setNetConnected(false)
            }
        }

        findViewById<SpeedUpFreeView>(R.id.view_speed_up).onClickAction = {
            val intent =
                Intent(this@WifiSignalTestActivity, WifiSpeedUpActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    private val rewardAdInteractionListener = object : AdVideoInteractionListener {
        // If the timer is still running, loadRewardVideo does nothing here and onFinish calls it
        // again later.
        override fun onAdPrepare() {
            isAdPrepare = true
            loadRewardVideo()
        }

        override fun onAdClose() {
            // Closing the ad leads straight to the result.
            gotoLookResult()
        }

        // With no ad to show, the result follows the test: at once if it has ended with samples,
        // else when it does.
        override fun onVideoError() {
            isVideoError = true
            if (cancelled && values.isNotEmpty()) gotoLookResult()
        }
    }

    private fun startSignal() {
        isStartSignalTest = true
        findViewById<TextView>(R.id.signal_start_btn).stopAnim()
        findViewById<Group>(R.id.group_start_btn).hide()
        findViewById<Group>(R.id.group_timer).show()
        values.clear()

        timer = object : CountDownTimer(1000L * second, 1000L) {
            /**
             * 采样间隔
             */
            override fun onTick(millisUntilFinished: Long) {
                // lifecycleScope runs on the main thread, so the view updates below are allowed.
                lifecycleScope.launch {
                    if (!cancelled) {
                        // A missing service or connection info gives null. That tick then adds no
                        // sample but still updates the countdown label.
                        val rssi = (applicationContext.getSystemService(WIFI_SERVICE) as? WifiManager)?.connectionInfo?.rssi
                        Logger.d(TAG, "rssi: $rssi")
                        rssi?.let {
                            values.add(it)
                            val secondsLeft = (millisUntilFinished / 1000).toInt()
                            // The displayed level is the raw reading offset by the seconds left;
                            // only raw readings go into values. Example: first RSSI -60 gives 60;
                            // the next tick, -60 with secondsLeft = 9, gives -51, shown as 51.
                            lastLevel = if (lastLevel == 0) {
                                abs(it)
                            } else if (lastLevel == it + secondsLeft) {
                                it - secondsLeft
                            } else {
                                it + secondsLeft
                            }
                            if (isStartSignalTest) {
                                findViewById<TextView>(R.id.signal_text).text = abs(lastLevel).getValueForText()
                                findViewById<SignalStrengthView>(R.id.signal_view).setValue(abs(lastLevel).getValueForView(), true)
                            }
                        }

                        // Seconds are padded to two digits, e.g. 9 becomes "09".
                        findViewById<TextView>(R.id.signal_timer_value).text = getString(R.string.signal_wifi_end_timer, String.format("%02d", (millisUntilFinished / 1000)))
                    }
                }
            }

            override fun onFinish() {
                if (!cancelled) {
                    // Marks the test as ended: later ticks do nothing, and the ad and error paths
                    // may now proceed.
                    cancelled = true
                    if (values.isNotEmpty()) {
                        // Otherwise the result shows at once if the ad already failed. If not,
                        // loadRewardVideo shows the ad when it is ready, or waits for onAdPrepare.
                        toDoActionForReView(sp.isInReview(), { gotoLookResult() }, { if (isVideoError) gotoLookResult() else loadRewardVideo() })
                    } else {
                        makeLongToast(R.string.signal_wifi_failure)
                    }
                }
            }
        }.start()
    }

    private fun loadRewardVideo() {
        // The ad is shown only when it is ready and the timer has finished, so whichever happens
        // second shows it. Clearing the flag keeps it to one display.
        // A test that ended with no samples shows only its failure toast, never the ad.
        if (isAdPrepare && cancelled && values.isNotEmpty()) {
            isAdPrepare = false
            adRewardVideoSDKHelper?.displayAd()
        }
    }

    private fun gotoLookResult() {
        lifecycleScope.launch(Dispatchers.Main) {
            isStartSignalTest = false
            findViewById<Group>(R.id.group_timer).hide()
            // The result uses the raw samples, not the displayed levels. Example: -60, -62, -61
            // average to -61, which the gauge shows as 80 - 61 = 19.
            val strengthValue = values.average().roundToInt().toRSSIValue()
            findViewById<TextView>(R.id.signal_strength_value).text = strengthValue
            findViewById<TextView>(R.id.signal_text).text = abs(values.average().roundToInt()).getValueForText()
            findViewById<SignalStrengthView>(R.id.signal_view).setValue(abs(values.average().roundToInt()).getValueForView(), true)
            findViewById<SpeedUpFreeView>(R.id.view_speed_up).show()
        }
    }

    private fun Int.getValueForText() = if (this == 0) "0" else this.toString()

    /**
     * Callers pass absolute values. Example: 60 gives 20.0, while 0 and anything 80 or above give
     * 0.5.
     */
    private fun Int.getValueForView(): Float = when {
        this == 0 || this >= SIGNAL_MAX -> 0.5F
        this < SIGNAL_MAX -> (SIGNAL_MAX - this).toFloat()

        else -> 1F
    }

    /**
     * Stopping the screen cancels the timer, which is why a test can be left unfinished.
     */
    override fun onStop() {
        super.onStop()

        // Once cancelled, onFinish never runs; onRestart starts a test cut short here again.
        timer?.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // Restarts only a test that began but never finished. startSignal clears the earlier
        // samples.
        if (isStartSignalTest && !cancelled) startSignal()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the ad helper along with the activity.
        adRewardVideoSDKHelper?.onDestroyAd()
    }
}
