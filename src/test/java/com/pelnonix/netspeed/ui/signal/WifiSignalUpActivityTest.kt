/*
 * Runs the Wi-Fi signal boost for a user with no tests and follows its result screen back to a
 * speed test. The boost screen opens the result screen and finishes, the result shows the expected
 * gain, and its button starts the main screen on tab 0. Building the main screen from that intent
 * starts a speed test, which is stopped once its ping is measured. Two shared helpers check that a
 * failed request closes with one toast and that a failed ad still opens the result.
 */
package com.pelnonix.netspeed.ui.signal

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.main.NetSpeedFragment
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WifiSignalUpActivityTest {

    /** A user with no tests yet has 40 % signal: 18 % gain, 58 % after. */
    @Test
    fun boostsTheSignalShowsTheResultAndItsButtonRestartsASpeedTest() {
        TestSupport.server
        TestSupport.sp.deviceId = "c-signal-up"
        // The gains checked below depend on this user having no saved tests.
        runBlocking { TestSupport.app.kodein.direct.instance<UserViewModel>().loadUserIndex() }
        val boost = Robolectric.buildActivity(WifiSignalUpActivity::class.java).setup().get()
        var next: Intent? = null
        // The also block keeps the intent, because reading nextStartedActivity removes it from the
        // queue.
        assertTrue(TestSupport.runUntil(15_000) { shadowOf(boost).nextStartedActivity?.also { next = it } != null })
        assertEquals(SignalUpResultActivity::class.java.name, next!!.component!!.className)
        assertTrue(boost.isFinishing)

        val result = Robolectric.buildActivity(SignalUpResultActivity::class.java, next).setup().get()
        assertEquals("优化成功，网络综合提升58%", result.findViewById<TextView>(R.id.result_note).text.toString())
        // The overall figure is the 40 % start plus the 18 % gain: 40 + 18 = 58.
        assertEquals("预计提升18%", result.findViewById<TextView>(R.id.signal_number_value).text.toString())

        result.findViewById<View>(R.id.speed_up_btn).performClick()
        val main = shadowOf(result).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Tab 0 is the speed tab, which the main screen opens from this extra.
        assertEquals(0, main.getIntExtra("TabItem", -1))
        assertTrue(result.isFinishing)
        // The main screen starts the test it was asked for; it stops once the ping is measured.
        val controller = Robolectric.buildActivity(MainActivity::class.java, main).setup()
        val speedTab = controller.get().supportFragmentManager.findFragmentByTag("NetSpeedFragment") as NetSpeedFragment
        assertTrue(TestSupport.runUntil(15_000) { speedTab.ping.isNotEmpty() })
        assertTrue(TestSupport.app.kodein.direct.instance<SpeedViewModel>().isSkipWithSpeeding)
        // Tearing down ends the test the main screen started.
        controller.pause().stop().destroy()
    }

    @Test
    fun aFailedRequestShowsOneToastAndCloses() {
        // The shared helper runs the screen against a failing request and expects one toast with
        // this string and a finished screen.
        TestSupport.failedRequestClosesWithOneToast(WifiSignalUpActivity::class.java, R.string.wifi_signal_up_fail)
    }

    @Test
    fun aFailedAdStillOpensTheResult() {
        // The shared helper makes the ad fail and expects the result screen to open anyway.
        TestSupport.failedAdStillOpens(WifiSignalUpActivity::class.java, SignalUpResultActivity::class.java)
    }
}
