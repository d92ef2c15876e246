/*
 * Runs a full speed test from the speed tab and follows its result through two screens, and checks
 * the case where the ping step fails. The speedTab helper starts the main screen for a device and
 * waits until the prepare URLs are loaded, and next polls Robolectric for the next activity an
 * activity started. The main test taps start, waits for the popup, compares the server's saved
 * record and the popup's result bundle with the tab's own values, then opens the popup and the
 * result page it leads to. The failure test points the ping at an address that does not answer and
 * checks that the flow stops after the toast.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.core.extension.toSpeedLevelValue
import com.pelnonix.netspeed.core.view.CustomLineChart
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.speed.SpeedPopupActivity
import com.pelnonix.netspeed.ui.speed.SpeedResultActivity
import com.pelnonix.netspeed.viewmodel.UserViewModel
import kotlin.math.roundToLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetSpeedFragmentTest {

    /** The main screen on the speed tab, with the user and the prepare URLs loaded. */
    private fun speedTab(deviceId: String): Pair<MainActivity, NetSpeedFragment> {
        // Evaluated for its getter's side effect before MainActivity's startup requests.
        TestSupport.server
        TestSupport.sp.deviceId = deviceId
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val users = TestSupport.app.kodein.direct.instance<UserViewModel>()
        // A start tap before the prepare URLs arrive would have nothing to download from, so the
        // wait comes first.
        assertTrue(TestSupport.runUntil(15_000) { users.downLoadUrl.isNotEmpty() })
        val fragment = main.supportFragmentManager.findFragmentByTag("NetSpeedFragment")
        return main to fragment as NetSpeedFragment
    }

    /**
     * Polls until the activity has started another one, keeping the intent it pops; a timeout
     * fails the assertion instead of returning null.
     */
    private fun next(from: android.app.Activity, timeoutMs: Long): Intent {
        var next: Intent? = null
        assertTrue(TestSupport.runUntil(timeoutMs) {
            next = shadowOf(from).nextStartedActivity
            next != null
        })
        return next!!
    }

    @Test
    fun startMeasuresSavesTheTestAndShowsTheResult() {
        // Each test uses its own device id so the saved records do not mix between tests.
        val (main, fragment) = speedTab("b-speed")
        val view = fragment.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        view.findViewById<View>(R.id.default_speed_btn).performClick()

        // The whole download and upload run happens before the popup opens, hence the long
        // timeout.
        val popupIntent = next(main, 120_000)
        assertEquals(SpeedPopupActivity::class.java.name, popupIntent.component!!.className)
        // The last record for this user is the one this run saved.
        val saved = TestSupport.server.savedTests().last { it["uid"] == TestSupport.sp.userId }
        val downKb = saved["download"]!!.toDouble()
        assertTrue(downKb > 0 && saved["upload"]!!.toDouble() > 0)
        assertEquals("2", saved["type"])
        // The ping sent to the server is the same string the tab shows.
        assertEquals(text(R.id.tv_delay_value), saved["ping"])
        // Mobile data: 40 samples each, drawn on the charts; the values show the averages.
        assertEquals(40, view.findViewById<CustomLineChart>(R.id.chart_download).index)
        assertEquals(40, view.findViewById<CustomLineChart>(R.id.chart_upload).index)
        // The popup receives averages, level and win rate in this bundle, and the tab's displayed
        // values must match it.
        val result = popupIntent.getBundleExtra("result")!!
        assertEquals(result.getString("downAverage"), text(R.id.tv_download_value))
        assertEquals(result.getString("upAverage"), text(R.id.tv_upload_value))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_download_value).visibility)

        val popup = Robolectric.buildActivity(SpeedPopupActivity::class.java, popupIntent).setup().get()
        popup.findViewById<View>(R.id.look_result_btn).performClick()
        val resultIntent = next(popup, 5_000)
        val page = Robolectric.buildActivity(SpeedResultActivity::class.java, resultIntent).setup().get()
        TestSupport.advance(100)
        fun shown(id: Int) = page.findViewById<TextView>(id).text.toString()
        assertEquals(result.getString("level")!!.toSpeedLevelValue(), shown(R.id.result_level))
        // The equivalent bandwidth is download KB/s * 8 / 1000 rounded to a whole number, e.g.
        // 12500 KB/s gives 100M.
        val bandwidth = (downKb * 8 / 1000).roundToLong()
        assertEquals("您的宽带测试等效于${bandwidth}M宽带", shown(R.id.result_equivalent_broadband))
        assertTrue(shown(R.id.result_more_than_user).contains("${result.getString("winrate")}%"))
        assertEquals(result.getString("downAverage"), shown(R.id.result_download_value))
        assertEquals("127.0.0.1", shown(R.id.more_ip_value))
        assertEquals("Loopback", shown(R.id.more_operator_value))
    }

    @Test
    fun aFailedPingShowsTheFailureToastAndNoDownloadFollows() {
        val (main, fragment) = speedTab("b-speed-ping-fails")
        // Set after the prepare step finished, so the start tap below pings an address that gets
        // no reply.
        TestSupport.app.kodein.direct.instance<UserViewModel>().pingIp = "255.255.255.255"
        val view = fragment.requireView()
        view.findViewById<View>(R.id.default_speed_btn).performClick()
        val failure = main.getString(R.string.your_network_cannot_speed)
        assertTrue(TestSupport.runUntil(15_000) { ShadowToast.getTextOfLatestToast() == failure })
        // The condition never holds, so this only lets 1.5 s of work run, the time a wrongly
        // continuing download would need to begin.
        TestSupport.runUntil(1_500) { false }
        // No delay was measured and no download began.
        assertEquals("", fragment.ping)
        // The download icon is animated only while a download runs, so no animation means none
        // began.
        assertNull(view.findViewById<View>(R.id.iv_download_value).animation)
    }
}
