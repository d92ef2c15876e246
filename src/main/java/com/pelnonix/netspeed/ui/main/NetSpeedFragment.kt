/*
 * Runs the network speed test screen. It observes the speed unit, network status, Wi-Fi info, IP
 * and ISP to keep labels, the Wi-Fi group and the no-network message current, and starts a test
 * when the start button is tapped while a network is available. A test runs startSpeed, which
 * stops any old worker and fades out the default layout, then after 300 ms calls
 * startLoadSpeedWorker; that builds a SpeedLoadWorker, hands each of its callbacks an object
 * holding this fragment, and stores it in speedLoadWorker. speedViewModel.isSkipWithSpeeding marks
 * a running test: onPause and hiding clear it and stop the worker, while onResume and showing
 * again restore the default layout and restart a repeating heartbeat animation on handler. Public
 * methods such as refreshSpeedViewWithChart, switchDisplaySpeedUp, loadDelayValue and
 * startSpeedPopup update the gauge, charts, delay value and result screen from outside this class.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.github.anastr.speedviewlib.components.indicators.ImageIndicator
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseFragment
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.invisible
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.stopAnim
import com.pelnonix.netspeed.core.extension.toAnimForHeartbeatBtn
import com.pelnonix.netspeed.core.extension.toAnimForHeartbeatRoundBg
import com.pelnonix.netspeed.core.extension.toAnimForHide
import com.pelnonix.netspeed.core.extension.toAnimForSpeedLoadingAlpha
import com.pelnonix.netspeed.core.extension.toAnimForSpeedLoadingTranslate
import com.pelnonix.netspeed.core.extension.toAnimForViewSpeedometer
import com.pelnonix.netspeed.core.extension.showShortValue
import com.pelnonix.netspeed.core.extension.toDecimalValue
import com.pelnonix.netspeed.core.extension.toWifiName
import com.pelnonix.netspeed.core.model.FragmentProperties
import com.pelnonix.netspeed.core.view.CustomLineChart
import com.pelnonix.netspeed.core.view.CustomTubeSpeedometer
import com.pelnonix.netspeed.core.view.GradientTextView
import com.pelnonix.netspeed.data.SpeedSaveBean
import com.pelnonix.netspeed.service.NetworkMonitor
import com.pelnonix.netspeed.ui.signal.WifiSignalUpActivity
import com.pelnonix.netspeed.ui.speed.SpeedPopupActivity
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.speed.SpeedLoadWorker
import com.pelnonix.netspeed.util.speed.toMaxSpeedValue
import com.pelnonix.netspeed.util.speed.toSpeedValueByUnit
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

class NetSpeedFragment : BaseFragment() {

    /**
     * Supplies the layout and title logo to BaseFragment, which reads them through this override.
     */
    override val fragmentProperties: FragmentProperties = FragmentProperties(
        R.layout.fragment_net_speed, true, titleLogo = R.mipmap.ic_net_speed_title_logo
    )

    /**
     * Set only by the wifiInfo observer: true while it reports a non-null value. It chooses the
     * chart size, the worker mode, the Wi-Fi signal screen and the label written by
     * updateSignalName.
     */
    var isWifi = false
    var jitter = 0L
    /**
     * Shown in the delay field by loadDelayValue(false), so it must be filled before that call.
     */
    var ping = ""

    /**
     * Lazy, so the view model is created on first access and cast to SpeedViewModel. That access
     * comes after the fragment exists: init, a lifecycle callback or startSpeed.
     */
    val speedViewModel: SpeedViewModel by lazy { SpeedViewModelInitializer(this)() as SpeedViewModel }
    private val userViewModel: UserViewModel by lazy { UserViewModelInitializer(this)() as UserViewModel }
    /**
     * Injected through Kodein's generic instance() and resolved on first use.
     */
    private val networkMonitor: NetworkMonitor by instance()

    /**
     * The running worker, or null when no test runs. stopLoadSpeed and startSpeedPopup read it,
     * and stopLoadSpeed clears it.
     */
    private var speedLoadWorker: SpeedLoadWorker? = null
    /**
     * Mirrors the latest networkStatus. It is true only for CONNECTED and gates the start button.
     */
    private var isNetworkAvailable = false
    /**
     * Set when the fragment is hidden, so that onHiddenChanged(false) restores the default layout
     * only once per hide.
     */
    private var isDisplayDefault = false

    /**
     * Registers every observer before initView and initListener run. Each observer writes through
     * requireView(), so this must be called once the view exists.
     */
    override fun init() {
        super.init()
        // Runs again on each unit change. initSpeedView resets the gauge range to the new unit,
        // and all four download and upload labels take the unit text as a format argument.
        userViewModel.speedUnit.observe(this) {
            initSpeedView()
            requireView().findViewById<TextView>(R.id.tv_download_label).text =
                getString(R.string.download_label, it.value)
            requireView().findViewById<TextView>(R.id.tv_color_download_label).text =
                getString(R.string.download_label, it.value)
            requireView().findViewById<TextView>(R.id.tv_upload_label).text =
                getString(R.string.upload_label, it.value)
            requireView().findViewById<TextView>(R.id.tv_color_upload_label).text =
                getString(R.string.upload_label, it.value)
            requireView().findViewById<TextView>(R.id.unit_text).text = it.value
        }
        // updateSignalName is called in every branch. When there is no Wi-Fi, the signal label
        // follows the new availability immediately.
        networkMonitor.networkStatus.observe(this) {
            when (it) {
                NetworkStatus.CONNECTED -> {
                    isNetworkAvailable = true
                    requireView().findViewById<Group>(R.id.group_netWork).show()
                    requireView().findViewById<TextView>(R.id.display_no_network).hide()
                    updateSignalName()
                }
                // Wi-Fi is connected but has no data, so it counts as unavailable. The start
                // button then shows the connect-network toast.
                NetworkStatus.CONNECTED_WIFI_NO_DATA -> {
                    isNetworkAvailable = false
                    requireView().findViewById<TextView>(R.id.display_no_network).text =
                        getString(R.string.here_network_without_data)
                    requireView().findViewById<TextView>(R.id.display_no_network).show()
                    requireView().findViewById<Group>(R.id.group_netWork).hide()
                    updateSignalName()
                }
                else -> {
                    isNetworkAvailable = false
                    requireView().findViewById<TextView>(R.id.display_no_network).text =
                        getString(R.string.here_is_no_network)
                    requireView().findViewById<TextView>(R.id.display_no_network).show()
                    requireView().findViewById<Group>(R.id.group_netWork).hide()
                    updateSignalName()
                }
            }
        }
        // A non-null value means Wi-Fi. The SSID loses its surrounding double quotes, because
        // Android reports UTF-8 SSIDs wrapped in quotes.
        networkMonitor.wifiInfo.observe(this) {
            if (it != null) {
                isWifi = true
                requireView().findViewById<Group>(R.id.group_wifi).show()
                Logger.d(TAG, it.toString())
                requireView().findViewById<TextView>(R.id.signal_value).text =
                    getString(R.string.wifi).toWifiName(
                        sp.isSkipPermission,
                        it.ssid.removeSurrounding("\"")
                    )
            } else {
                isWifi = false
                requireView().findViewById<Group>(R.id.group_wifi).hide()
            }
            // When Wi-Fi drops, isWifi is already false here, so the label switches to the data or
            // no-connection text.
            updateSignalName()
        }
        userViewModel.apply {
            // Null values are skipped, so the last known IP stays on screen.
            netIp.observe(this@NetSpeedFragment) {
                if (it != null) requireView().findViewById<TextView>(R.id.ip_value).text = it
            }
            netIsp.observe(this@NetSpeedFragment) {
                if (it != null) requireView().findViewById<TextView>(R.id.signal_type).text = it
            }
        }

        initView()

        // Bound to viewLifecycleOwner, unlike the observers above, which use the fragment itself.
        speedViewModel.whetherStartSpeed.observe(
            viewLifecycleOwner, SpeedStateObserver(this)
        )
        initListener()
    }

    /**
     * Writes nothing while on Wi-Fi, so the SSID set by the wifiInfo observer is kept. Otherwise
     * it writes one of two fixed labels, chosen by isNetworkAvailable.
     */
    private fun updateSignalName() {
        if (!isWifi) {
            if (isNetworkAvailable) {
                requireView().findViewById<TextView>(R.id.signal_value).text = "数据网络"
            } else {
                requireView().findViewById<TextView>(R.id.signal_value).text = "无网络连接"
            }
        }
    }

    /**
     * The default layout is shown first. initSpeedView leaves the gauge at alpha 0 until
     * displayViewSpeedometer fades it in.
     */
    private fun initView() {
        requireView().findViewById<ConstraintLayout>(R.id.layout_speed_default).show()
        initSpeedView()
        initChartMax()
    }

    /**
     * 初始化仪表盘
     */
    private fun initSpeedView() {
        // The speedometer, value text and unit text are made transparent. Every later reveal goes
        // through the toAnimForViewSpeedometer calls.
        requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view)
            .apply {
                requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view).alpha = 0F
                requireView().findViewById<TextView>(R.id.speed_text).alpha = 0F
                requireView().findViewById<TextView>(R.id.unit_text).alpha = 0F

                unit = sp.getSpeedUnit().value
                tickRotation = true
                minSpeed = 0F
                // The top of the scale depends on the current unit. After a unit change the
                // needle's range matches the values that toSpeedValueByUnit produces.
                maxSpeed = toMaxSpeedValue(sp.getSpeedUnit())
                onPrintTickLabel = SpeedToTickLabelFormatter(this@apply, this@NetSpeedFragment)
                withTremble = false
            }
        // Ends in download mode: download indicator, main colours and a zero reading.
        switchDisplaySpeedDown()
    }

    /**
     * 初始化波动图
     */
    private fun initChartMax() {
        // Both charts get the same setup, and their maximum is changed per test in
        // startLoadSpeedWorker.
        requireView().findViewById<CustomLineChart>(R.id.chart_download).apply {
            initChartSet()
        }
        requireView().findViewById<CustomLineChart>(R.id.chart_upload).apply {
            initChartSet()
        }
    }


    private fun initListener() {
        //跳转到wifi信号监测页
        requireView().findViewById<GradientTextView>(R.id.default_wifi_signal).setOnSingleClickListener {
            if (isWifi) {
                val intent = Intent(requireContext(), WifiSignalUpActivity::class.java)
                startActivity(intent)
            } else {
                requireContext().makeShortToast(R.string.please_connect_wifi)
            }
        }

        requireView().findViewById<TextView>(R.id.default_speed_btn).setOnSingleClickListener {
            if (isNetworkAvailable){
                startSpeed()
            }else{
                requireContext().makeShortToast(R.string.please_connect_net)
            }
        }
    }

    /**
     * Marks the test as running before any await, so a pause or hide in the 300 ms wait can clear
     * the flag. The old worker and chart data go first, then the default layout starts fading and
     * the gauge returns to download mode with the delay spinner shown.
     */
    fun startSpeed() {
        lifecycleScope.launch {
            speedViewModel.isSkipWithSpeeding = true
            removeAnimRunnable()
            stopLoadSpeed()
            displayDefaultLayout(false)
            switchDisplaySpeedDown()
            loadDelayValue(true)
            delay(300)
            // An onPause or hide during the wait has ended the test, so no worker is started.
            if (speedViewModel.isSkipWithSpeeding) startLoadSpeedWorker()
        }
    }

    /**
     * 待测子线程
     */
    private fun startLoadSpeedWorker() {
        // Sets the chart maximum from the connection type: 70 on Wi-Fi and 40 otherwise. Both
        // charts receive the same value.
        val maxDataSize = if (isWifi) {
            70
        } else {
            40
        }
        requireView().findViewById<CustomLineChart>(R.id.chart_download)
            .updateChartMax(maxDataSize.toFloat())
        requireView().findViewById<CustomLineChart>(R.id.chart_upload)
            .updateChartMax(maxDataSize.toFloat())
        // The worker gets the connection type, the unit and the download, upload and ping targets
        // from userViewModel.
        val worker = SpeedLoadWorker(
            isWifi, sp.getSpeedUnit(),
            userViewModel.downLoadUrl, userViewModel.upLoadUrl, userViewModel.pingIp
        ).apply {
            startSpeed()
        }
        // The numeric values are made invisible rather than gone, so the layout keeps its space
        // while the loading images show.
        requireView().findViewById<TextView>(R.id.tv_download_value).invisible()
        requireView().findViewById<ImageView>(R.id.iv_download_value).show()

        requireView().findViewById<TextView>(R.id.tv_upload_value).invisible()
        requireView().findViewById<ImageView>(R.id.iv_upload_value).show()

        requireView().findViewById<TextView>(R.id.tv_delay_value).text = "0.0"
        requireView().findViewById<TextView>(R.id.tv_color_download_value)
            .setText(R.string.default_value)
        requireView().findViewById<TextView>(R.id.tv_color_upload_value)
            .setText(R.string.default_value)

        // Every callback is given this fragment. SpeedLoadAction also gets the worker.
        worker.loadPingFail = StartSpeedFailureAction(this)
        worker.loadPingDelay = PingResultHandler(this)
        worker.loadSpeedJitter = JitterResultHandler(this)
        worker.downLoadSpeedView = DownloadChartUpdater(this)
        worker.downLoadSpeedValue = DownloadValueUpdater(this)
        worker.switchSpeed = UploadAnimStarter(this)
        worker.upLoadSpeedView = UploadChartUpdater(this)
        worker.upLoadSpeedValue = UploadValueUpdater(this)
        worker.endSpeedResult = SpeedLoadAction(worker, this)
        // Kept so that stopLoadSpeed can stop this worker and startSpeedPopup can read its samples
        // and averages.
        speedLoadWorker = worker

    }

    /**
     * Does nothing when no saved result is given. The result bundle goes under the "result" extra.
     */
    fun startSpeedPopup(speedSaved: SpeedSaveBean?) {
        if (speedSaved != null) {
            val bundle = Bundle().apply {
                putString("level", speedSaved.level)
                putString("bandwidth", speedSaved.bandwidth)
                putString("province", speedSaved.province)
                putString("winrate", speedSaved.winrate)
                // Read through speedLoadWorker. If the worker was already stopped and cleared,
                // these four entries are stored as null.
                putFloatArray("downValues", speedLoadWorker?.downLoads?.toFloatArray())
                putFloatArray("upValues", speedLoadWorker?.upLoads?.toFloatArray())
                putString("downAverage", speedLoadWorker?.downAverage?.toDecimalValue())
                putString("upAverage", speedLoadWorker?.upAverage?.toDecimalValue())
                putBoolean("isWifi", isWifi)
                // Game, video and Wi-Fi signal are added only when present, so the popup has to
                // handle missing keys.
                speedSaved.game?.let { putString("game", it) }
                speedSaved.video?.let { putString("video", it) }
                speedSaved.wifiSignal?.let { putString("wifiSignal", it) }
            }
            val intent = Intent(requireContext(), SpeedPopupActivity::class.java)
            intent.putExtra("result", bundle)
            startActivity(intent)
        }
    }

    /**
     * 加载延迟动画
     */
    fun loadDelayValue(isLoading: Boolean = true) {
        // true shows the spinner and blanks the text. false hides the spinner but keeps its space,
        // then shows ping.
        if (isLoading) {
            requireView().findViewById<TextView>(R.id.tv_delay_value).invisible()
            requireView().findViewById<ProgressBar>(R.id.delay_progress_bar).show()
            requireView().findViewById<TextView>(R.id.tv_delay_value).text = ""
        } else {
            requireView().findViewById<ProgressBar>(R.id.delay_progress_bar).invisible()
            requireView().findViewById<TextView>(R.id.tv_delay_value).show()
            requireView().findViewById<TextView>(R.id.tv_delay_value).text = ping
        }
    }

    /**
     * 刷新速度值
     */
    fun refreshSpeedViewWithChart(lineChart: CustomLineChart, value: Float) {
        // value is converted for the needle, but the raw value is formatted for the text and
        // pushed to the chart. For example, the chart gets value unchanged, while the needle moves
        // to value.toSpeedValueByUnit(unit) over 200 ms.
        val toValue = value.toSpeedValueByUnit(sp.getSpeedUnit())
        Logger.d("SpeedLoadWorker", "value: $value , toValue: $toValue , unit: ${sp.getSpeedUnit()}")
        requireView().findViewById<TextView>(R.id.speed_text).text =
            value.showShortValue(sp.getSpeedUnit())
        requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view).speedTo(toValue, 200)
        lineChart.refreshLineChart(value)
    }


    /**
     * Handler() with no arguments uses the looper of the thread that builds the fragment, so
     * animRunnable runs on that thread.
     */
    val handler = Handler()
    /**
     * Repeats itself every 2000 ms until removeAnimRunnable removes it. The first run is scheduled
     * by startAnimRunnable.
     */
    private val animRunnable: Runnable = object : Runnable {
        override fun run() {
            startViewAnimation()
            handler.postDelayed(this, 2000)
        }
    }

    private fun startViewAnimation() {
        requireView().findViewById<View>(R.id.anim_speed_view).toAnimForHeartbeatBtn()
        requireView().findViewById<View>(R.id.anim_view_round).toAnimForHeartbeatRoundBg()
    }

    /**
     * Stops the loading animations on both the download and the upload value pairs.
     */
    private fun cancelViewSpeedLoadingAnimation() {
        requireView().findViewById<ImageView>(R.id.iv_download_value).stopAnim()
        requireView().findViewById<TextView>(R.id.tv_color_download_value).stopAnim()

        requireView().findViewById<ImageView>(R.id.iv_upload_value).stopAnim()
        requireView().findViewById<TextView>(R.id.tv_color_upload_value).stopAnim()
    }

    /**
     * The indicator drawable and fill gradient mark the download phase, and the needle and text
     * return to zero. It is used whenever a test starts or the gauge is reset.
     */
    private fun switchDisplaySpeedDown() = with(requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view)) {
        indicator = ImageIndicator(
            requireContext(),
            resources.getDrawable(R.mipmap.ic_indicator_download)
        )
        setSpeedometerFillGradientColor(R.color.colorMainGradient, R.color.colorMain)
        speedTo(0f, 200)
        requireView().findViewById<TextView>(R.id.speed_text).text = "0.0"
    }

    /**
     * Mirrors switchDisplaySpeedDown with the upload indicator and upload colours.
     */
    fun switchDisplaySpeedUp() = with(requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view)) {
        indicator = ImageIndicator(
            requireContext(),
            resources.getDrawable(R.mipmap.ic_indicator_upload)
        )
        setSpeedometerFillGradientColor(R.color.colorMainUp, R.color.colorMainUpGradient)
        speedTo(0f, 200)
        requireView().findViewById<TextView>(R.id.speed_text).text = "0.0"
    }

    /**
     * Safe when no test runs: the safe call skips a null worker. The charts are then cleared for
     * the next test.
     */
    fun stopLoadSpeed() {
        speedLoadWorker?.stopSpeed()
        speedLoadWorker = null
        requireView().findViewById<TextView>(R.id.speed_text).text = "0.0"
        requireView().findViewById<CustomLineChart>(R.id.chart_download).resetChartData()
        requireView().findViewById<CustomLineChart>(R.id.chart_upload).resetChartData()
    }

    /**
     * true starts the alpha and translate loading animations on the download image and text, and
     * false stops them.
     */
    fun loadAnimForDownload(isLoading: Boolean) {
        if (isLoading) {
            requireView().findViewById<ImageView>(R.id.iv_download_value).toAnimForSpeedLoadingAlpha()
            requireView().findViewById<TextView>(R.id.tv_color_download_value).toAnimForSpeedLoadingTranslate()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_download_value).stopAnim()
            requireView().findViewById<TextView>(R.id.tv_color_download_value).stopAnim()
        }
    }

    /**
     * Same as loadAnimForDownload, for the upload image and text.
     */
    fun loadAnimForUpload(isLoading: Boolean) {
        if (isLoading) {
            requireView().findViewById<ImageView>(R.id.iv_upload_value).toAnimForSpeedLoadingAlpha()
            requireView().findViewById<TextView>(R.id.tv_color_upload_value).toAnimForSpeedLoadingTranslate()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_upload_value).stopAnim()
            requireView().findViewById<TextView>(R.id.tv_color_upload_value).stopAnim()
        }
    }

    /**
     * Runs in its own coroutine, so callers go on without waiting for the 300 ms hide.
     */
    private fun displayDefaultLayout(isDisplay: Boolean = true) {
        lifecycleScope.launch {
            if (isDisplay) {
                // alpha is set back to 1 before showing, in case an earlier hide animation left it
                // lower.
                requireView().findViewById<ConstraintLayout>(R.id.layout_speed_default).alpha = 1F
                requireView().findViewById<ConstraintLayout>(R.id.layout_speed_default).show()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_speed_default).toAnimForHide()
                // Waits as long as startSpeed does, so the gauge fades in when the layout is gone
                // and the worker is about to start.
                delay(300)
                requireView().findViewById<ConstraintLayout>(R.id.layout_speed_default).hide()
                cancelViewSpeedLoadingAnimation()
                displayViewSpeedometer()
            }
        }
    }

    /**
     * false fades out the gauge, value and unit. This is done whenever the default layout comes
     * back.
     */
    fun displayViewSpeedometer(isDisplay: Boolean = true) {
        if (isDisplay) {
            requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view).toAnimForViewSpeedometer()
            requireView().findViewById<TextView>(R.id.speed_text).toAnimForViewSpeedometer()
            requireView().findViewById<TextView>(R.id.unit_text).toAnimForViewSpeedometer()
        } else {
            requireView().findViewById<CustomTubeSpeedometer>(R.id.speed_view).toAnimForHide()
            requireView().findViewById<TextView>(R.id.speed_text).toAnimForHide()
            requireView().findViewById<TextView>(R.id.unit_text).toAnimForHide()
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.d(TAG, "onHiddenChanged - hidden:$hidden")
        // A running test is ended when the fragment is hidden, and isDisplayDefault records that
        // the default screen must come back on show.
        if (hidden) {
            isDisplayDefault = true
            if (speedViewModel.isSkipWithSpeeding) {
                speedViewModel.isSkipWithSpeeding = false
                stopLoadSpeed()
                cancelViewSpeedLoadingAnimation()
            }
        } else {
            // Shown again after a hide, so the default layout, hidden gauge and heartbeat are
            // restored once.
            if (isDisplayDefault) {
                isDisplayDefault = false
                displayDefaultLayout()
                displayViewSpeedometer(false)
                startAnimRunnable()
            }
        }
    }

    /**
     * Each resume returns to the default screen and restarts the heartbeat. Clearing
     * isDisplayDefault stops a later onHiddenChanged(false) from doing this a second time.
     */
    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "onResume")
        isDisplayDefault = false
        displayDefaultLayout()
        displayViewSpeedometer(false)
        startAnimRunnable()
    }

    /**
     * A test in progress is stopped and marked ended, so a pending startSpeed coroutine does not
     * start a worker. The heartbeat loop is removed too.
     */
    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "onPause")
        if (speedViewModel.isSkipWithSpeeding) {
            speedViewModel.isSkipWithSpeeding = false
            stopLoadSpeed()
            cancelViewSpeedLoadingAnimation()
        }
        removeAnimRunnable()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "onStop")
    }

    /**
     * Removing first keeps a single chain of animRunnable alive. The first beat comes after 2500
     * ms, then every 2000 ms.
     */
    private fun startAnimRunnable() {
        handler.removeCallbacks(animRunnable)
        handler.postDelayed(animRunnable, 2500)
    }

    private fun removeAnimRunnable() {
        handler.removeCallbacks(animRunnable)
    }
}
