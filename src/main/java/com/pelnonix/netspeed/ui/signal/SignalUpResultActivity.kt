/*
 * Shows the outcome of a Wi-Fi signal boost from the "result" bundle, with an animated logo and
 * button, a banner ad, a game entry and a button to MainActivity's speed tab. The banner helper
 * gets the ads container and the review flag, and its onAdPrepare callback displays the ad on the
 * main dispatcher. The speed button posts TYPE_SPEED_START to SpeedViewModel, then opens
 * MainActivity and finishes. onDestroy empties the container and releases the helper.
 */
package com.pelnonix.netspeed.ui.signal

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.constant.TabItem
import com.pelnonix.netspeed.core.constant.WhetherSpeedStart
import com.pelnonix.netspeed.core.extension.getForegroundColorSpan
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.toAnimForBtn
import com.pelnonix.netspeed.core.extension.toAnimForWifiRoundBg
import com.pelnonix.netspeed.core.extension.toGameEntrance
import com.pelnonix.netspeed.core.extension.toReviewByAd
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.util.ttad.TTAdBannerSDKHelper
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.generic.instance

class SignalUpResultActivity : BaseActivity() {

    override val activityProperties =
        ActivityProperties(R.layout.activity_signal_up_result, true, R.string.wifi_signal_up, true)

    private var adBannerSDKHelper: TTAdBannerSDKHelper? = null

    /**
     * Created lazily on the first speed-button tap, scoped to this activity through
     * ViewModelProvider(this, ...) with a factory fetched from Kodein.
     */
    private val speedViewModel : SpeedViewModel by lazy {
        ViewModelProvider(this,direct.instance()).get(SpeedViewModel::class.java)
    }

    override fun init() {
        super.init()
        findViewById<View>(R.id.try_play_game).apply {
            toReviewByAd(sp.isInReview())
        }

        findViewById<View>(R.id.signal_logo_bg).apply {
            toAnimForWifiRoundBg()
        }

        findViewById<Button>(R.id.speed_up_btn).apply {
            toAnimForBtn()
        }



        // 初始化广告
        adBannerSDKHelper = TTAdBannerSDKHelper(this,findViewById<FrameLayout>(R.id.ads_container),sp.isInReview()).apply {
            // displayAd is launched on Dispatchers.Main in lifecycleScope, so it runs on the UI
            // thread whichever thread calls onAdPrepare, and not in a scope already cancelled by
            // destroy.
            onAdPrepare = {
                lifecycleScope.launch(Dispatchers.Main){
                    displayAd()
                }
            }
        }


        // 初始化展示返回的数据
        val bundle = intent.getBundleExtra("result")
        // Without the bundle, result_note and signal_number_value keep their layout text.
        if (bundle != null) {
            val composite = bundle.getString("composite") // 增强后，信号强度
            val strength = bundle.getString("strength") // 增强百分比

            // The percent sign is added here, so a composite of "85" becomes "85%". A missing key
            // gives null, which the template turns into "null%".
            val value = "$composite%"
            var appendNote = getString(R.string.wifi_speed_up_success_format,value)
            // 信号强大提醒
            findViewById<TextView>(R.id.result_note).apply {
                // The same "85%" string is passed as the span target, so that substring of the
                // formatted note gets the foreground colour.
                text = this@SignalUpResultActivity.getForegroundColorSpan(appendNote, value)
            }

            // 信号强度数值
            findViewById<TextView>(R.id.signal_number_value).apply {
                // strength gets the same suffix, so "12" becomes "12%" before it is used as the
                // format argument.
                text = getString(R.string.wifi_expected_increase_by,"$strength%")
            }
        }


        // 加速按钮，跳转到主页面 + 加速中
        findViewById<Button>(R.id.speed_up_btn).apply {
            setOnSingleClickListener {
                // postValue queues the update to the main thread rather than setting it at once,
                // and MainActivity is started right after on the same tap.
                speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_START)
                val intent = Intent(this@SignalUpResultActivity,MainActivity::class.java)
                // Same speed-tab extra that the about screen sends to MainActivity.
                intent.putExtra("TabItem", TabItem.TAB_TYPE_SPEED.value)
                startActivity(intent)
                finish()
            }
        }

        // 试玩游戏
        findViewById<View>(R.id.try_play_game).apply {
            setOnSingleClickListener {
                toGameEntrance()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The container is looked up again and cleared of banner views before the helper is
        // destroyed.
        findViewById<FrameLayout>(R.id.ads_container).removeAllViews()
        adBannerSDKHelper?.onDestroyAd()
    }

}
