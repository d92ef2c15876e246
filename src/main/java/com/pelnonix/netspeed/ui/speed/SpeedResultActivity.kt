/*
 * Shows the outcome of a finished speed test by reading the "result" bundle from the launching
 * intent and filling the level, the equivalent bandwidth, the percentile, the average speeds, two
 * line charts and the extra network details. A stop value is posted to SpeedViewModel's
 * whetherStartSpeed when the screen opens and again on back, while the test-again button posts a
 * start value instead. Unit, IP, ISP and Wi-Fi details come from LiveData observers tied to this
 * activity's lifecycle, so they update while it is alive. Every navigation button starts its
 * target and then finishes this activity.
 */
package com.pelnonix.netspeed.ui.speed

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.constant.TabItem
import com.pelnonix.netspeed.core.constant.WhetherSpeedStart
import com.pelnonix.netspeed.core.extension.getForegroundColorSpan
import com.pelnonix.netspeed.core.extension.showShortValue
import com.pelnonix.netspeed.core.extension.toLevelValue
import com.pelnonix.netspeed.core.extension.toSpeedLevelValue
import com.pelnonix.netspeed.core.extension.toWifiName
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.toAnimForBtn
import com.pelnonix.netspeed.core.extension.toAnimForWifiRoundBg
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.view.CustomLineChart
import com.pelnonix.netspeed.core.view.SpeedUpFreeView
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.signal.WifiSignalUpActivity
import com.pelnonix.netspeed.ui.signal.WifiSpeedUpActivity
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import org.kodein.di.direct
import org.kodein.di.generic.instance

/**
 * 测速结果页面
 */
class SpeedResultActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(R.layout.activity_speed_result, true, R.string.speed_result_title, true)
    /**
     * Lazy, so the ViewModel is built on first use inside init; the factory comes from the Kodein
     * container, and the provider is scoped to this activity as owner.
     */
    private val speedViewModel: SpeedViewModel by lazy {
        ViewModelProvider(this, direct.instance<ViewModelProvider.Factory>()).get(SpeedViewModel::class.java)
    }

    override fun init() {
        super.init()

        //结束测速
        speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_STOP)
        //测速等级背景圈动画
        findViewById<View>(R.id.result_level_bg).toAnimForWifiRoundBg()
        //重新测速按钮动画
        findViewById<Button>(R.id.test_again_btn).toAnimForBtn()
        //网速单位
        userViewModel.speedUnit.observe(this) { speedUnit ->
            findViewById<TextView>(R.id.tv_color_download_label).apply {
                // This observer re-runs on every unit change, but the average values below are
                // formatted only once, with the unit read from sp at that moment.
                text = getString(R.string.download_label, speedUnit.value)
            }
            findViewById<TextView>(R.id.tv_color_upload_label).apply {
                text = getString(R.string.upload_label, speedUnit.value)
            }
        }

        // If the intent carries no "result" bundle, the whole block is skipped: no values, charts
        // or click listeners are set up, including the test-again button.
        val resultBundle = intent.getBundleExtra("result")
        resultBundle?.apply {
            val level = getString("level")
            val bandwidth = getString("bandwidth")
            val province = getString("province")
            val winrate = getString("winrate")
            val downAverage = getString("downAverage")
            val upAverage = getString("upAverage")
            // getFloatArray gives null for a missing key, and that null is what gates each average
            // and chart further down.
            val downValues = getFloatArray("downValues")
            val upValues = getFloatArray("upValues")
            val isWifi = getBoolean("isWifi", false)

            findViewById<TextView>(R.id.result_level).apply {
                // A null level falls back to the literal "一般"; any other value goes through
                // toSpeedLevelValue.
                text = level?.toSpeedLevelValue() ?: "一般"
            }

            //您的宽带测试等效
            val equivalentBroadband = bandwidth + "M"
            // Inside the Bundle's apply, an Int argument resolves to the activity's resource
            // getString, not Bundle.getString(key). With bandwidth "100", the highlighted part is
            // "100M".
            val equivalentBroadbandText = getString(R.string.speed_result_test_is_equivalent_to, equivalentBroadband)
            findViewById<TextView>(R.id.result_equivalent_broadband).apply {
                // Both the full text and the substring are passed, so only the inserted value is
                // coloured within the sentence.
                text = this@SpeedResultActivity.getForegroundColorSpan(
                    equivalentBroadbandText,
                    equivalentBroadband
                )
            }

            //您的宽带超越
            val exceed = (winrate + "%")
            // With winrate "85", "85%" is inserted into the sentence and then highlighted the same
            // way.
            val exceedText = getString(R.string.speed_result_text_more_than, exceed)
            findViewById<TextView>(R.id.result_more_than_user).apply {
                text = this@SpeedResultActivity.getForegroundColorSpan(
                    exceedText,
                    exceed
                )
            }

            //下载平均值
            if (downValues != null) {
                findViewById<TextView>(R.id.result_download_value).apply {
                    // "12.5" parses and is reformatted for the stored unit; an unparsable string
                    // is shown as is, and a null average leaves the text null.
                    this.text = downAverage?.toFloatOrNull()?.showShortValue(sp.getSpeedUnit())
                        ?: downAverage
                }

                findViewById<CustomLineChart>(R.id.chart_download).apply {
                    // The x axis spans one point per sample, so 20 samples give maxAxis 20f; the
                    // array is copied into a mutable list for the chart.
                    initChartSet(maxAxis = downValues.size.toFloat(), loadValues = downValues.toMutableList())
                }
            }

            //上传平均值
            if (upValues != null) {
                findViewById<TextView>(R.id.result_upload_value).apply {
                    text = upAverage?.toFloatOrNull()?.showShortValue(sp.getSpeedUnit())
                        ?: upAverage
                }
                findViewById<CustomLineChart>(R.id.chart_upload).apply {
                    initChartSet(maxAxis = upValues.size.toFloat(), loadValues = upValues.toMutableList())
                }
            }
            //wifi加速
            findViewById<SpeedUpFreeView>(R.id.view_speed_up).onClickAction = {
                // goto wifi加速页面
                val intent = Intent(this@SpeedResultActivity, WifiSpeedUpActivity::class.java)
                startActivity(intent)
                finish()
            }

            // These keys come from the same bundle and fall back to "一般" when absent, just as the
            // level does.
            val game = getString("game")
            val video = getString("video")
            val wifiSignal = getString("wifiSignal")
            //更多网络信息
            //游戏效果
            findViewById<TextView>(R.id.more_game_value).text = game?.toLevelValue() ?: "一般"
            //视频效果
            findViewById<TextView>(R.id.more_video_value).text = video?.toLevelValue() ?: "一般"
            // A non-null wifiInfo shows the Wi-Fi rows and marks the speed-up view as connected; a
            // null value hides the rows and marks it disconnected.
            networkMonitor.wifiInfo.observe(this@SpeedResultActivity) { wifiInfo ->
                if (wifiInfo != null) {
                    Logger.d(TAG, wifiInfo.toString())
                    findViewById<SpeedUpFreeView>(R.id.view_speed_up).setNetConnected(true)

                    findViewById<Group>(R.id.wifi_group).show()
                    //WiFi名称
                    findViewById<TextView>(R.id.more_wifi_value).apply {
                        // This resolves to the activity's resource lookup, because TextView has no
                        // getString.
                        val wifiName = getString(R.string.wifi)
                        // Strips the double quotes that Android wraps around UTF-8 names, so
                        // "\"Home\"" becomes "Home"; any other SSID is kept whole.
                        text = wifiName.toWifiName(sp.isSkipPermission, wifiInfo.ssid.removeSurrounding("\""))
                    }
                    //WiFi信号
                    findViewById<TextView>(R.id.more_signal_value).text = wifiSignal?.toLevelValue() ?: "一般"
                } else {
                    findViewById<SpeedUpFreeView>(R.id.view_speed_up).setNetConnected(false)
                    findViewById<Group>(R.id.wifi_group).hide()
                }
            }
            //您的网络ip
            userViewModel.netIp.observe(this@SpeedResultActivity) { netIp ->
                if (netIp != null) {
                    // A null IP is ignored, so any earlier text stays in place; the ISP observer
                    // below does the same.
                    findViewById<TextView>(R.id.more_ip_value).text = netIp
                }
            }
            //您的网络运营商
            userViewModel.netIsp.observe(this@SpeedResultActivity) { netIsp ->
                if (netIsp != null) {
                    findViewById<TextView>(R.id.more_operator_value).text = netIsp
                }
            }
            //重新测速
            findViewById<Button>(R.id.test_again_btn).setOnSingleClickListener {
                //重新测速
                speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_START)
                // The start signal is posted before MainActivity is opened on the speed tab, whose
                // value is passed under the "TabItem" extra.
                val intent = Intent(this@SpeedResultActivity, MainActivity::class.java)
                intent.putExtra("TabItem", TabItem.TAB_TYPE_SPEED.value)
                startActivity(intent)
                finish()
            }
            //游戏加速
            findViewById<TextView>(R.id.more_game_up).setOnSingleClickListener {
                // goto wifi加速页面
                val intent = Intent(this@SpeedResultActivity, WifiSpeedUpActivity::class.java)
                // Finishing here keeps this result screen from coming back when the user presses
                // back from the target screen.
                startActivity(intent)
                finish()
            }
            //视频加速
            findViewById<TextView>(R.id.more_video_up).setOnSingleClickListener {
                // goto wifi加速页面
                val intent = Intent(this@SpeedResultActivity, WifiSpeedUpActivity::class.java)
                startActivity(intent)
                finish()
            }
            //信号增强
            findViewById<TextView>(R.id.more_signal_up).setOnSingleClickListener {
                // goto wifi信号页面
                val intent = Intent(this@SpeedResultActivity, WifiSignalUpActivity::class.java)
                // Unlike the other three buttons, this one opens WifiSignalUpActivity, and it
                // finishes this screen the same way.
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * The parent handles the back press first; the stop posted next repeats the one posted in
     * init.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        //结束测速
        speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_STOP)
    }
}
