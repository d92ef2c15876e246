/*
 * Shown when the network is unavailable, this screen offers two actions. Retry sends a blocking
 * GET to the ping_url string resource on an IO coroutine. Look-settings opens the system Wi‑Fi
 * settings. Only a 2xx reply publishes CONNECTED on the shared networkMonitor, then returns to
 * MainActivity and closes this screen. Any other status, or -1 for a failed call, silently leaves
 * the user here.
 */
package com.pelnonix.netspeed.ui.common

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.view.GradientTextView
import com.pelnonix.netspeed.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.kodein.di.generic.instance

class NoNetworkActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(layoutId = R.layout.activity_no_network)


    /**
     * The client comes from the DI container, built with the argument 8L, and is used only by
     * quickPingURL.
     */
    private val quickHttpClient: OkHttpClient by instance(arg = 8L)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<GradientTextView>(R.id.re_load).setOnSingleClickListener {
            reLoadNetwork()
        }

        findViewById<GradientTextView>(R.id.look_set).setOnSingleClickListener {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
        }
    }


    private fun reLoadNetwork() {
        // Runs on IO because execute blocks, and the coroutine is tied to this activity's
        // lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            val code = quickPingURL()
            if (code in 200..299) {
                // postValue is used because this line still runs on the IO thread.
                networkMonitor.networkStatus.postValue(NetworkStatus.CONNECTED)
                // Starting the next activity and finishing this one are done back on the main
                // thread.
                withContext(Dispatchers.Main) {
                    startActivity(Intent(this@NoNetworkActivity, MainActivity::class.java))
                    finish()
                }
            }
        }
    }


    fun quickPingURL() = try {
        // use closes the response after reading its code. For example, 204 counts as reconnected,
        // while 503 or any thrown exception (mapped to -1) does not.
        quickHttpClient.newCall(Request.Builder().url(getString(R.string.ping_url)).build()).execute().use { it.code }
    } catch (ignored: Exception) {
        -1
    }
}
