/*
 * Helpers the Robolectric tests use to drive the app: one shared API server, the App and its
 * SharedPrefService from the Kodein container, fake Wi-Fi state, looper pumping, and assertion
 * routines for failed requests, failed paging and failed ads. Time moves in two ways. runUntil
 * also sleeps for real so that other threads can reply, while advance only moves the fake clock.
 * The routines switch the server's failing, review and ad-failure settings and restore them in
 * finally blocks, so a failed assertion does not carry state into the next test.
 */
package com.pelnonix.netspeed

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.viewmodel.UserViewModel
import com.bytedance.sdk.openadsdk.TTAdSdk
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Shared by the tests: the API server replacement on the port the app's setting names (one per
 * test JVM; every test runs in the same Robolectric sandbox) and the main looper driven while
 * replies arrive from other threads.
 */
object TestSupport {
    /**
     * Lazy, so the server starts on first use and then serves every test in the JVM. Nothing here
     * stops it.
     */
    val server: ApiServer by lazy { ApiServer.start(18080) }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * Looked up in the container on every read, so it is the same singleton the app uses.
     */
    val sp: SharedPrefService get() = app.kodein.direct.instance()

    /** Gives the device the Android id that a real device has and Robolectric leaves unset. */
    fun deviceId(id: String) {
        android.provider.Settings.Secure.putString(
            app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, id
        )
    }

    /** The default network becomes Wi-Fi named [ssid] at [rssi] dBm, validated or not. */
    fun joinWifi(ssid: String, rssi: Int, validated: Boolean = true) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setRssi(rssi)
        // The Wi-Fi manager now reports this SSID and RSSI as the connection info that
        // NetworkMonitor reads.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as connected Wi-Fi, so NetworkMonitor's isConnected checks
        // pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Without VALIDATED, NetworkMonitor's status for this network is CONNECTED_WIFI_NO_DATA.
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities are attached to whichever network activeNetwork returns after the
        // network info was set above.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Runs the main looper until [done] holds or about [timeoutMs] of real time passes (counted in
     * sleeps: Robolectric's clock is the fake one); returns [done]'s last answer. The looper's
     * clock moves 50 ms a round, so delays in the app fall due on the way.
     */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        // With the default 10,000 ms there are 500 rounds: about 10 s of real sleeping, while the
        // fake clock moves 25 s.
        repeat((timeoutMs / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Checked right after each idle, so the call returns as soon as the condition holds,
            // without a final sleep.
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the final sleep, in case a reply landed during it.
        return done()
    }

    /** Lets the main looper's clock run [millis] ahead, running what falls due. */
    fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Opens [screen] while the server fails: it closes with one [failText] toast and opens nothing. */
    fun failedRequestClosesWithOneToast(screen: Class<out Activity>, failText: Int) {
        server.setFailing(true)
        try {
            // setup() takes the screen through create, start and resume, so the request goes out
            // before the wait starts.
            val activity = Robolectric.buildActivity(screen).setup().get()
            assertTrue(runUntil(15_000) { activity.isFinishing })
            // Compares against the latest toast's text, resolved through the activity's resources.
            assertEquals(activity.getString(failText), ShadowToast.getTextOfLatestToast())
            // Moves the clock 4 s so that any delayed second toast would already be counted below.
            advance(4_000)
            assertEquals(1, ShadowToast.shownToastCount())
            // Fails if the screen started any other activity while closing.
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            server.setFailing(false)
        }
    }

    /**
     * The paging step-back on a list of 10-row pages: a load-more for page 2 of [path] that the
     * server fails is sent (WebLogger logs it) and answered, leaving 10 rows and [page] back at 1;
     * the last row bound again asks for page 2 once more, not page 3, then row 10 is scrolled to.
     */
    fun failedLoadMoreRetriesTheSamePage(rv: RecyclerView, path: String, page: () -> Int) {
        server.setFailing(true)
        try {
            // Row 9 is the last row of the first page, so binding it posts the adapter's load-more
            // call.
            rv.scrollToPosition(9)
            assertTrue(runUntil(15_000) {
                // Both must hold together: the request for page 2 reached OkHttp and the caller's
                // page counter went back to 1.
                ShadowLog.getLogsForTag("WebLogger").any { it.msg.endsWith("$path?p=2") } && page() == 1
            })
            // The failed page added nothing, so the first page's 10 rows remain.
            assertEquals(10, rv.adapter!!.itemCount)
        } finally {
            server.setFailing(false)
        }
        // Binding the last row again posts load-more again, because the adapter asks on every bind
        // of that row.
        rv.adapter!!.notifyItemChanged(9)
        // 20 rows means the retried request fetched page 2, not page 3.
        assertTrue(runUntil(15_000) { rv.adapter!!.itemCount == 20 })
        // Shows the first row of the appended page.
        rv.scrollToPosition(10)
    }

    /** Runs [block] while the server answers every user out of review mode, then restores it. */
    fun outOfReview(block: () -> Unit) {
        server.setReview("0", SharedPrefService.REVIEW_KEY)
        try {
            block()
        } finally {
            // Restored in finally to ("1", "0"), so later tests find the server as it was before
            // block.
            server.setReview("1", "0")
        }
    }

    /** Runs [block] out of review mode with the next ad load failing, then restores both. */
    fun outOfReviewWithAFailedAd(block: () -> Unit) = outOfReview {
        try {
            // A new device id, followed by a blocking reload of the user index, updates the user
            // view model from the server's out-of-review answer before block opens any screen.
            sp.deviceId = "ad-fails"
            runBlocking { app.kodein.direct.instance<UserViewModel>().loadUserIndex() }
            // Set after the reload, so the first ad load that block triggers is the one that
            // fails.
            TTAdSdk.failNextLoad = true
            block()
        } finally {
            // Cleared even when block throws, so a load that never happened does not make a later
            // test's ad fail.
            TTAdSdk.failNextLoad = false
        }
    }

    /** [screen]'s reward ad fails to load: [resultScreen] still opens. */
    fun failedAdStillOpens(screen: Class<out Activity>, resultScreen: Class<out Activity>) = outOfReviewWithAFailedAd {
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Waits up to 10 s for the screen's next start to be resultScreen. nextStartedActivity
        // removes each start it returns, so any other screen started in between is dropped and not
        // checked again.
        assertTrue(runUntil(10_000) { shadowOf(activity).nextStartedActivity?.component?.className == resultScreen.name })
    }
}
