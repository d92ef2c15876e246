/*
 * Shows a finished ping result taken from the launching intent, and offers a jump to the Wi‑Fi
 * speed-up screen. The "url" and "ping" extras are read once in init, while a Wi‑Fi observer keeps
 * the speed-up view's connected state current.
 */
package com.pelnonix.netspeed.ui.tools

import android.content.Intent
import android.net.wifi.WifiInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.toDecimalValue
import com.pelnonix.netspeed.core.extension.toPingValue
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.view.SpeedUpFreeView
import com.pelnonix.netspeed.ui.signal.WifiSpeedUpActivity
import com.pelnonix.netspeed.util.Logger

class PingResultActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(
        layoutId = R.layout.activity_ping_result,
        enableTitleBar = true,
        titleBarTitle = R.string.ping_title,
        true
    )

    override fun init() {
        super.init()
        val pingUrl = intent.getStringExtra("url")
        // A missing "ping" extra falls back to 0f, so the screen shows a zero result rather than
        // failing.
        val ping = intent.getFloatExtra("ping", 0f)
        findViewById<TextView>(R.id.ping_test).text = pingUrl ?: ""
        // The "####0.00" pattern asks for two fixed decimals, so a ping of 12.3 is meant to read
        // as 12.30 ms.
        findViewById<TextView>(R.id.ping_result).text = "${ping.toDecimalValue("####0.00")} ms"
        findViewById<TextView>(R.id.ping_result_level).text = ping.toPingValue()
        findViewById<SpeedUpFreeView>(R.id.view_speed_up).show()
        // The observer is tied to this activity's lifecycle, and null Wi‑Fi info is treated as
        // disconnected.
        networkMonitor.wifiInfo.observe(this, Observer<WifiInfo?> {
            if (it != null) {
                Logger.d(TAG, it.toString())
                findViewById<SpeedUpFreeView>(R.id.view_speed_up).setNetConnected(true)
            } else {
                findViewById<SpeedUpFreeView>(R.id.view_speed_up).setNetConnected(false)
            }
        })
        // finish() after starting the speed-up screen keeps this result off the back stack.
        findViewById<SpeedUpFreeView>(R.id.view_speed_up).onClickAction = {
            val intent = Intent(this, WifiSpeedUpActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
