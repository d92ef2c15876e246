/*
 * Runs a one-shot HTTP latency test against an address the user types, pairs it with a rewarded
 * video ad, then passes the measured time to PingResultActivity. The click handler set up in init
 * calls startPingTest on an IO coroutine. That calls quickPingURL and, on a 2xx status, stores the
 * elapsed milliseconds in ping and sets isPingStart. The ad listener sets isAdPrepare, and
 * startDisplayAd shows the ad only once both flags are set, so whichever event comes second
 * triggers it. Closing the ad, or a video error after the ping succeeded or the ad began, calls
 * gotoResult, which opens the result screen and finishes this activity.
 */
package com.pelnonix.netspeed.ui.tools

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.hideKeyboard
import com.pelnonix.netspeed.core.extension.makeShortToast
import com.pelnonix.netspeed.core.extension.hide
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.stopAnim
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.extension.toAnimForBtn
import com.pelnonix.netspeed.core.extension.toDoActionForReView
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.ttad.AdVideoInteractionListener
import com.pelnonix.netspeed.util.ttad.TTAdRewardVideoSDKHelper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PingTestActivity : BaseActivity() {

    /**
     * Created in init and released in onDestroy; it is null before init, so every use goes through
     * ?.
     */
    private var adRewardVideoSDKHelper: TTAdRewardVideoSDKHelper? = null

    /**
     * Set by onAdPrepare and cleared by startDisplayAd when the ad is shown; it pairs with
     * isPingStart.
     */
    private var isAdPrepare: Boolean = false
    /**
     * Guards displayAd so it runs at most once, and lets onVideoError go to the result after
     * playback has begun.
     */
    private var isAdStart: Boolean = false
    private var isPingStart: Boolean = false
    /**
     * Once set, the ping success path goes straight to gotoResult instead of waiting for an ad.
     */
    private var isVideoError: Boolean = false

    /**
     * Elapsed request time in milliseconds, sent to the result screen as the "ping" extra.
     */
    var ping: Float = 0f

    override val activityProperties: ActivityProperties = ActivityProperties(
        R.layout.activity_tool_ping, true, R.string.ping_title, true
    )

    /**
     * Nanosecond timestamps written by the interceptor in quickPingURL; -1 means no timed request
     * yet, which the success path rules out with its > 0 check.
     */
    var startTime: Long = -1
    var endTime: Long = -1

    /**
     * Starts true, becomes false only in startDisplayAd and true again on a video error;
     * handleBack returns its negation.
     */
    private var cancelled: Boolean = true

    override fun init() {
        super.init()

        findViewById<View>(R.id.view_start_bg).toAnimForBtn()

        adRewardVideoSDKHelper = TTAdRewardVideoSDKHelper(
            this,
            sp.userId,
            sp.isInReview()
        ).apply {
            adVideoInteractionListener = rewardAdInteractionListener
            initCreateAd()
        }

        //监听输入框回车事件
        findViewById<EditText>(R.id.ping_input).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard(findViewById<EditText>(R.id.ping_input))
                return@setOnKeyListener false
            }
            false
        }
        findViewById<EditText>(R.id.ping_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any edit clears an earlier error and shows the start button again, since it is
            // hidden while a test runs; the background reflects whether there is text to test.
            override fun afterTextChanged(s: Editable?) {
                hideErrorText()
                findViewById<Group>(R.id.ping_btn_group).show()
                findViewById<View>(R.id.view_start_bg).toAnimForBtn()
                if (s != null && s.isNotEmpty()) {
                    findViewById<View>(R.id.view_start_bg)
                        .setBackgroundResource(R.drawable.shape_gradient_main_corners_20)
                } else {
                    findViewById<View>(R.id.view_start_bg)
                        .setBackgroundResource(R.drawable.shape_item_bg_ping_btn_unclick)
                }
            }
        })

        findViewById<View>(R.id.view_start_bg).setOnSingleClickListener {
            // The raw text is passed on; adding a scheme happens in startPingTest.
            val inputUrlPing = findViewById<EditText>(R.id.ping_input).text.toString()
            if (inputUrlPing.isNotEmpty()) {
                findViewById<View>(R.id.view_start_bg).stopAnim()
                findViewById<Group>(R.id.ping_btn_group).hide()
                startPingTest(inputUrlPing)
            } else {
                makeShortToast(R.string.please_ping_start)
            }
        }
    }

    /**
     * 广告点击事件监听
     */
    private val rewardAdInteractionListener = object : AdVideoInteractionListener {
        // The ad can finish loading before or after the ping; startDisplayAd acts only once the
        // ping has also succeeded.
        override fun onAdPrepare() {
            isAdPrepare = true

            startDisplayAd()
        }

        override fun onAdClose() {
            // Closing the ad always ends on the result screen, using the ping value stored
            // earlier.
            gotoResult()
        }

        // With no ad to show, the result follows the ping: at once if it has succeeded or the ad
        // was playing, else when it succeeds.
        override fun onVideoError() {
            cancelled = true
            isVideoError = true
            if (isPingStart || isAdStart) gotoResult()
        }
    }

    /**
     * Both flags are cleared before launching, so a later call from the other event does nothing;
     * cancelled stays false while the ad is up.
     */
    fun startDisplayAd() {
        if (isAdPrepare && isPingStart) {
            isAdPrepare = false
            isPingStart = false

            cancelled = false
            lifecycleScope.launch(Dispatchers.Main) {
                if (!isAdStart) {
                    isAdStart = true
                    adRewardVideoSDKHelper?.displayAd()
                }
            }
        }
    }

    /**
     * pingIp结束之后，跳转到对应的pingIp结果页面
     */
    fun gotoResult() {
        // Runs on Main for the UI work; the url extra is read from the input at this moment, and
        // finish removes this screen after the result opens.
        lifecycleScope.launch(Dispatchers.Main) {
            Intent(this@PingTestActivity, PingResultActivity::class.java).apply {
                putExtra("url", findViewById<EditText>(R.id.ping_input).text.toString())
                putExtra("ping", ping)
                startActivity(this)
            }
            finish()
        }
    }

    private fun startPingTest(pingUrl: String) {
        // IO dispatcher because quickPingURL blocks on a synchronous OkHttp call.
        lifecycleScope.launch(Dispatchers.IO) {
            var url = pingUrl
            if (!url.contains("http")) {
                url = "https://${pingUrl}"
            }
            val code = quickPingURL(url)
            // Any status outside 200..299 is a failure, including -1 from a thrown exception, e.g.
            // a 404 or a timeout shows the error text.
            if (200 > code || 299 < code) {
                //失败
                withContext(Dispatchers.Main) {
                    displayErrorText()
                }
            } else {
                //成功
                withContext(Dispatchers.Main) {
                    if (startTime > 0L && endTime > 0L) {
                        // Nanoseconds to milliseconds, e.g. 45,000,000 ns becomes 45.0 ms.
                        ping = ((endTime - startTime) / 1000000f)

                        //设置isPingStart
                        isPingStart = true
                        // 是否审校
                        toDoActionForReView(
                            sp.isInReview(),
                            { gotoResult() },
                            { if (isVideoError) gotoResult() else startDisplayAd() }
                        )
                    }
                }
            }
        }
    }

    /**
     * ping失败，输入的url地址有误
     */
    fun displayErrorText() {
        // Shown on any non-2xx result; the next edit to the input hides it again.
        findViewById<TextView>(R.id.ping_result_error).show()
    }

    private fun hideErrorText() {
        findViewById<TextView>(R.id.ping_result_error).hide()
    }

    /**
     * Sends a GET request to [pingUrl] and records its timing in [startTime] and [endTime].
     * Returns the HTTP status code, or -1 if the request failed.
     */
    fun quickPingURL(pingUrl: String): Int {
        var code = -1
        // An invalid URL or a network failure throws, is swallowed, and leaves code at -1.
        try {
            // A new client per test, with connect, read and write each capped at 2 seconds.
            val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request()
                    // The interceptor wraps the whole network chain, so the span covers
                    // connecting, sending and receiving the response headers, but not reading the
                    // body.
                    startTime = System.nanoTime()
                    val response = chain.proceed(request)
                    endTime = System.nanoTime()
                    Logger.v(TAG, "Response: ${response.request.url} in ${(endTime - startTime) / 1000000}ms")
                    response
                }
                .build()

            val request: Request = Request.Builder()
                .url(pingUrl)
                .build()
            val response: Response = client.newCall(request).execute()
            // use closes the response so its resources are released; only the status code is kept.
            code = response.use { it.code }
        } catch (e: Exception) {
        }
        return code
    }

    override fun handleBack(): Boolean {
        // True only between startDisplayAd and a video error, the span in which cancelled is
        // false.
        return !cancelled
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad helper after the base class cleanup.
        adRewardVideoSDKHelper?.onDestroyAd()
    }
}
