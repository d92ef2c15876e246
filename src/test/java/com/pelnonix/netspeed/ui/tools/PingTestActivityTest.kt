/*
 * Drives the ping tool in three steps: empty input, an address nothing answers, and the test
 * server's address. The first tap only toasts, the second shows the error line, and the third
 * opens the result screen with the address, the time in ms and a level. The level follows from the
 * measured time, so the test checks it against that number and not a fixed word. A second test
 * runs the ping out of review with a failing ad and expects the result screen regardless.
 */
package com.pelnonix.netspeed.ui.tools

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PingTestActivityTest {

    /** Empty input, an address nothing answers, then the server's address. */
    @Test
    fun timesAGetToTheAddressAndShowsTheResultOrTheError() {
        TestSupport.server
        val ping = Robolectric.buildActivity(PingTestActivity::class.java).setup().get()
        val input = ping.findViewById<EditText>(R.id.ping_input)
        val start = ping.findViewById<View>(R.id.view_start_bg)
        val error = ping.findViewById<TextView>(R.id.ping_result_error)

        // With no address entered the tap only toasts.
        start.performClick()
        assertEquals(ping.getString(R.string.please_ping_start), ShadowToast.getTextOfLatestToast())

        // Nothing listens on port 1, so the request fails and the error line appears.
        input.setText("http://127.0.0.1:1/")
        // Moves the scheduler clock 600 ms ahead between taps, as the other tap sites in these
        // tests do.
        TestSupport.advance(600)
        start.performClick()
        assertTrue(TestSupport.runUntil(15_000) { error.visibility == View.VISIBLE })

        input.setText("http://127.0.0.1:18080/")
        // Editing the address hides the previous error straight away.
        assertEquals(View.GONE, error.visibility)
        TestSupport.advance(600)
        start.performClick()
        var next: Intent? = null
        assertTrue(TestSupport.runUntil(15_000) { shadowOf(ping).nextStartedActivity?.also { next = it } != null })
        assertEquals(PingResultActivity::class.java.name, next!!.component!!.className)

        val result = Robolectric.buildActivity(PingResultActivity::class.java, next).setup().get()
        assertEquals("http://127.0.0.1:18080/", result.findViewById<TextView>(R.id.ping_test).text.toString())
        val ms = result.findViewById<TextView>(R.id.ping_result).text.toString()
        // The time is shown with two decimals, e.g. 23.40 ms.
        assertTrue(ms, Regex("""\d+\.\d\d ms""").matches(ms))
        val level = result.findViewById<TextView>(R.id.ping_result_level).text.toString()
        val value = ms.removeSuffix(" ms").toFloat()
        // Under 60 ms is 好, over 150 ms is 差 and 60 to 150 is 一般, e.g. 23.40 gives 好.
        assertEquals(if (value < 60) "好" else if (value > 150) "差" else "一般", level)
    }

    @Test
    fun aFailedAdStillOpensTheResult() = TestSupport.outOfReviewWithAFailedAd {
        val ping = Robolectric.buildActivity(PingTestActivity::class.java).setup().get()
        ping.findViewById<EditText>(R.id.ping_input).setText("http://127.0.0.1:18080/")
        TestSupport.advance(600)
        ping.findViewById<View>(R.id.view_start_bg).performClick()
        // Only the class name matters here: the result opens despite the failed ad.
        assertTrue(TestSupport.runUntil(15_000) {
            shadowOf(ping).nextStartedActivity?.component?.className == PingResultActivity::class.java.name
        })
    }
}
