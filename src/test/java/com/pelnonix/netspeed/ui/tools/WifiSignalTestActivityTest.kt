/*
 * Drives WifiSignalTestActivity after TestSupport.joinWifi reports Wi-Fi at -55 dBm, and advances
 * the clock through its signal test. Mid-test, strength still reads "--" and the timer is visible.
 * After 12 s the gauge shows 55, strength reads 一般, the timer is hidden and the speed-up view is
 * shown. The other tests check that a test stopped with the activity runs again on resume, and
 * that it still ends on its result inside TestSupport.outOfReviewWithAFailedAd.
 */
package com.pelnonix.netspeed.ui.tools

import android.view.View
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WifiSignalTestActivityTest {

    /** On Wi-Fi at -55 dBm the 11 s test ends on 55 and "一般". */
    @Test
    fun samplesTheRssiForElevenSecondsThenShowsTheGaugeAndStrength() {
        TestSupport.joinWifi("Home", -55)

        val activity = Robolectric.buildActivity(WifiSignalTestActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        activity.findViewById<View>(R.id.signal_start_btn).performClick()
        // Halfway through the test, so no strength has been shown yet.
        TestSupport.advance(5_000)
        assertEquals("--", text(R.id.signal_strength_value))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.signal_timer_value).visibility)

        // 5 + 7 = 12 s, past the 11 s the test takes.
        TestSupport.advance(7_000)
        assertEquals("一般", text(R.id.signal_strength_value))
        // The gauge shows the magnitude of -55 dBm.
        assertEquals("55", text(R.id.signal_text))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.signal_timer_value).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_speed_up).visibility)
    }

    private fun WifiSignalTestActivity.strength() = findViewById<TextView>(R.id.signal_strength_value).text.toString()

    @Test
    fun aTestCutShortByLeavingTheAppRunsAgainOnReturn() {
        TestSupport.joinWifi("Home", -55)
        val controller = Robolectric.buildActivity(WifiSignalTestActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.signal_start_btn).performClick()
        TestSupport.advance(3_000)
        controller.pause().stop()
        // The stopped gap is longer than a whole test. Only the 12 s after resume must bring the
        // result.
        TestSupport.advance(20_000)
        controller.restart().resume()
        TestSupport.advance(12_000)
        assertEquals("一般", controller.get().strength())
    }

    @Test
    fun aFailedAdStillEndsOnTheResult() = TestSupport.outOfReviewWithAFailedAd {
        TestSupport.joinWifi("Home", -55)
        val activity = Robolectric.buildActivity(WifiSignalTestActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.signal_start_btn).performClick()
        TestSupport.advance(12_000)
        assertEquals("一般", activity.strength())
    }
}
