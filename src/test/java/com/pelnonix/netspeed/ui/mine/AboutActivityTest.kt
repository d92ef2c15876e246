/*
 * Opens the about screen, checks its version text, and checks that a tap on the version starts the
 * main screen on tab 0 and closes the about screen.
 */
package com.pelnonix.netspeed.ui.mine

import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun showsTheVersionAndATapReturnsToTheSpeedTab() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val version = about.findViewById<TextView>(R.id.about_version)
        assertEquals("1.0.0", version.text.toString())
        version.performClick()
        val next = shadowOf(about).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // -1 as the default tells a missing extra apart from the expected tab 0.
        assertEquals(0, next.getIntExtra("TabItem", -1))
        // The screen finishes itself rather than staying under the main screen.
        assertTrue(about.isFinishing)
    }
}
