/*
 * Shows the outcome of a Wi-Fi speed-up run. It reads four percentage strings from the "result"
 * bundle extra and writes them into the summary and per-category text views, highlighting the
 * composite value inside the success sentence. It also starts animations on the logo background
 * and the speed-up button, and sets up a banner ad helper that displays its ad once prepared. The
 * speed-up button posts a start request to the view model and returns to MainActivity's speed tab.
 * onDestroy clears the ad container before releasing the helper.
 */
package com.pelnonix.netspeed.ui.signal

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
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
import org.kodein.di.direct
import org.kodein.di.generic.instance

class SpeedUpResultActivity : BaseActivity() {
    // The view model factory is provided through Kodein
    private val speedViewModel: SpeedViewModel by lazy {
        // Lazy, so the view model is created only on first use, which here is the speed-up button
        // click.
        ViewModelProvider(this, direct.instance<ViewModelProvider.Factory>()).get(SpeedViewModel::class.java)
    }
    /**
     * Nullable because it is built in init(); the safe call in onDestroy skips release if it was
     * never created.
     */
    private var adBannerSDKHelper: TTAdBannerSDKHelper? = null

    override val activityProperties = ActivityProperties(
        R.layout.activity_speed_up_result,
        true,
        R.string.wifi_speed_up,
        true
    )

    override fun init() {
        super.init()

        val tryPlayGameView: View = findViewById(R.id.try_play_game)
        // The same review flag is also given to the ad helper below.
        tryPlayGameView.toReviewByAd(sp.isInReview())

        val signalLogoBg: View = findViewById(R.id.signal_logo_bg)
        signalLogoBg.toAnimForWifiRoundBg()
        val speedUpBtn = findViewById<Button>(R.id.speed_up_btn)
        speedUpBtn.toAnimForBtn()

        val adsContainer = findViewById<FrameLayout>(R.id.ads_container)

        adBannerSDKHelper = TTAdBannerSDKHelper(
            this,
            adsContainer,
            sp.isInReview()
        ).apply {
            // The callback only displays the ad; the helper decides when it fires.
            onAdPrepare = {
                displayAd()
            }
        }

        // Without the "result" bundle the block is skipped and the text views keep their layout
        // content; a missing key yields null, which the templates render as "null%".
        intent.getBundleExtra("result")?.let { bundle ->
            val composite = bundle.getString("composite")
            val download = bundle.getString("download")
            val video = bundle.getString("video")
            val game = bundle.getString("game")

            // For composite "35" this gives "35%", the same substring getForegroundColorSpan
            // colours inside the formatted sentence.
            val percent = "$composite%"
            val successText = getString(R.string.wifi_speed_up_success_format, percent)
            findViewById<TextView>(R.id.result_note).text = getForegroundColorSpan(successText, percent)
            findViewById<TextView>(R.id.speed_download_value).text =
                getString(R.string.wifi_expected_increase_by, "$download%")
            findViewById<TextView>(R.id.speed_video_value).text =
                getString(R.string.wifi_expected_increase_by, "$video%")
            findViewById<TextView>(R.id.speed_game_value).text =
                getString(R.string.wifi_expected_increase_by, "$game%")
        }

        speedUpBtn.setOnSingleClickListener {
            // Post the start request, then open MainActivity on the speed tab and finish, so this
            // result screen leaves the back stack.
            speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_START)
            startActivity(
                Intent(
                    this, MainActivity::class.java
                ).apply {
                    // Passes the enum's value, not the enum itself, as the tab to open.
                    putExtra("TabItem", TabItem.TAB_TYPE_SPEED.value)
                })
            finish()
        }

        tryPlayGameView.setOnSingleClickListener {
            toGameEntrance()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner views are detached from the layout before the helper is destroyed.
        findViewById<FrameLayout>(R.id.ads_container).removeAllViews()
        adBannerSDKHelper?.onDestroyAd()
    }
}
