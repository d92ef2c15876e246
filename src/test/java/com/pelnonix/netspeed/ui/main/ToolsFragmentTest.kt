/*
 * Checks the tools tab's three tiles, once online and once offline. The tab is opened on a started
 * main screen and each tile is tapped, reading the activity that the tap started. The active
 * network is then cleared and its loss reported to every registered callback, after which all
 * three tiles open the no-network screen instead.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.common.NoNetworkActivity
import com.pelnonix.netspeed.ui.tools.PingTestActivity
import com.pelnonix.netspeed.ui.tools.SpeedBoardsActivity
import com.pelnonix.netspeed.ui.tools.WifiSignalTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsFragmentTest {

    /** Each tile opens its tool while connected, and the no-network screen once offline. */
    @Test
    fun tilesOpenTheirToolsWhenConnectedAndTheNoNetworkScreenOtherwise() {
        // Evaluated for its getter's side effect before MainActivity starts.
        TestSupport.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.layout_tools).performClick()
        // Polls until the fragment added by the tab tap has a view.
        assertTrue(TestSupport.runUntil { main.supportFragmentManager.findFragmentByTag("ToolsFragment")?.view != null })
        val view = main.supportFragmentManager.findFragmentByTag("ToolsFragment")!!.requireView()
        // Each call pops the intent its own tap queued, so calls must not overlap.
        fun opens(id: Int): String {
            view.findViewById<View>(id).performClick()
            return shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(SpeedBoardsActivity::class.java.name, opens(R.id.layout_speed_board))
        assertEquals(PingTestActivity::class.java.name, opens(R.id.layout_ping))
        assertEquals(WifiSignalTestActivity::class.java.name, opens(R.id.layout_wifi_signal))

        val cm = TestSupport.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Captured before clearing, because onLost needs the network that went away.
        val lost = cm.activeNetwork!!
        // A null active network info makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(lost) }
        // Moves the scheduler clock 600 ms ahead so the callbacks' work and the earlier taps'
        // timing have passed before the next taps.
        TestSupport.advance(600)
        assertEquals(NoNetworkActivity::class.java.name, opens(R.id.layout_speed_board))
        assertEquals(NoNetworkActivity::class.java.name, opens(R.id.layout_ping))
        assertEquals(NoNetworkActivity::class.java.name, opens(R.id.layout_wifi_signal))
    }
}
