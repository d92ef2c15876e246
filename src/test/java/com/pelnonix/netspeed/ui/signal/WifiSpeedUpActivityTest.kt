/*
 * Runs the Wi-Fi speed-up for a user with no tests and checks the gains on its result screen. The
 * speed-up screen opens the result screen and finishes; the result shows the overall gain and one
 * gain each for download, video and game. Two shared helpers check the failed-request toast and
 * that a failed ad still opens the result.
 */
package com.pelnonix.netspeed.ui.signal

import android.content.Intent
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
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
class WifiSpeedUpActivityTest {

    /** With no tests yet the server expects download +5 %, video +35 %, game +17 %, all +19 %. */
    @Test
    fun speedsUpAndShowsTheExpectedGains() {
        TestSupport.server
        TestSupport.sp.deviceId = "c-speed-up"
        // The expected gains are those the server gives a user with no saved tests.
        runBlocking { TestSupport.app.kodein.direct.instance<UserViewModel>().loadUserIndex() }
        val speedUp = Robolectric.buildActivity(WifiSpeedUpActivity::class.java).setup().get()
        var next: Intent? = null
        // The also block keeps the intent, because reading nextStartedActivity removes it from the
        // queue.
        assertTrue(TestSupport.runUntil(15_000) { shadowOf(speedUp).nextStartedActivity?.also { next = it } != null })
        assertEquals(SpeedUpResultActivity::class.java.name, next!!.component!!.className)
        assertTrue(speedUp.isFinishing)

        // Built from the captured intent so the result screen reads the gains it was sent.
        val result = Robolectric.buildActivity(SpeedUpResultActivity::class.java, next).setup().get()
        fun text(id: Int) = result.findViewById<TextView>(id).text.toString()
        // Each figure is shown as an integer percent inside fixed wording.
        assertEquals("优化成功，网络综合提升19%", text(R.id.result_note))
        assertEquals("预计提升5%", text(R.id.speed_download_value))
        assertEquals("预计提升35%", text(R.id.speed_video_value))
        assertEquals("预计提升17%", text(R.id.speed_game_value))
    }

    @Test
    fun aFailedRequestShowsOneToastAndCloses() {
        // The shared helper expects one toast with this string and a finished screen when the
        // request fails.
        TestSupport.failedRequestClosesWithOneToast(WifiSpeedUpActivity::class.java, R.string.wifi_speed_up_fail)
    }

    @Test
    fun aFailedAdStillOpensTheResult() {
        // The shared helper makes the ad fail and expects the result screen to open anyway.
        TestSupport.failedAdStillOpens(WifiSpeedUpActivity::class.java, SpeedUpResultActivity::class.java)
    }
}
