/*
 * Exercises MainActivity's bottom tabs, its TabItem intent extra, back handling and the user
 * reload after reconnecting, using a shadowed ConnectivityManager. launch sets a device id and
 * builds the activity, and shown advances the clock and returns the name of the one visible
 * fragment. selectTab delivers a new intent as if the activity were opened again. setConnected
 * swaps the active network and tells every registered callback. Each test uses its own device id.
 */
package com.pelnonix.netspeed.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun launch(deviceId: String): ActivityController<MainActivity> {
        TestSupport.server
        TestSupport.sp.deviceId = deviceId
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** The one fragment the user sees. */
    private fun MainActivity.shown(): String {
        TestSupport.advance(100)
        // single fails when no fragment or more than one is visible. So a switch that leaves the
        // old fragment showing fails here.
        return supportFragmentManager.fragments.single { it.isVisible }.javaClass.simpleName
    }

    /**
     * A null value sends the intent without the extra, to test the default tab.
     */
    private fun ActivityController<MainActivity>.selectTab(value: Int?) = newIntent(
        Intent(get(), MainActivity::class.java).apply { value?.let { putExtra("TabItem", it) } }
    )

    private fun setConnected(connected: Boolean) {
        val cm = TestSupport.app.getSystemService(ConnectivityManager::class.java)
        // Read before the network info is replaced, so that onLost can be given the network that
        // is going away.
        val lost = cm.activeNetwork
        shadowOf(cm).setActiveNetworkInfo(
            if (!connected) null else ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED
            )
        )
        // The callbacks are called by hand. Connecting passes the new active network to
        // onAvailable, and disconnecting passes the old one to onLost.
        shadowOf(cm).networkCallbacks.forEach {
            if (connected) it.onAvailable(cm.activeNetwork!!) else it.onLost(lost!!)
        }
    }

    @Test
    fun tabsSwitchFragmentsTheExtraSelectsATabAndReconnectingReloadsTheUser() {
        val controller = launch("b-main-tabs")
        val main = controller.get()
        // The activity loads the user when it starts. A non-empty token shows that the load has
        // finished.
        assertTrue(TestSupport.runUntil(15_000) { TestSupport.sp.token.isNotEmpty() })
        assertEquals("NetSpeedFragment", main.shown())
        val tabs = listOf(
            Triple(R.id.layout_history, R.id.tv_history, "HistoryFragment"),
            Triple(R.id.layout_signal, R.id.tv_signal, "SignalFragment"),
            Triple(R.id.layout_tools, R.id.tv_tools, "ToolsFragment"),
            Triple(R.id.layout_mine, R.id.tv_mine, "MineFragment"),
            Triple(R.id.layout_speed, R.id.tv_speed, "NetSpeedFragment")
        )
        // Each click must show its fragment and mark its label as selected. The list ends on the
        // speed tab, which leaves the activity as it started.
        for ((tab, label, fragment) in tabs) {
            main.findViewById<View>(tab).performClick()
            assertEquals(fragment, main.shown())
            assertTrue(main.findViewById<View>(label).isSelected)
        }
        // Extra value 3 selects the tools tab.
        controller.selectTab(3)
        assertEquals("ToolsFragment", main.shown())
        assertTrue(main.findViewById<View>(R.id.tv_tools).isSelected)

        // The token is cleared and the test waits one second while offline, to show no reload
        // happens without a network. Reconnecting must then fill the token again.
        TestSupport.sp.token = ""
        setConnected(false)
        TestSupport.runUntil(1_000) { false }
        assertEquals("", TestSupport.sp.token)
        setConnected(true)
        assertTrue(TestSupport.runUntil(15_000) { TestSupport.sp.token.isNotEmpty() })
    }

    @Test
    fun backGoesToTheSpeedTabFirstAndUnknownTabValuesMeanTheSpeedTab() {
        val controller = launch("b-main-back")
        val main = controller.get()
        // Back from any other tab returns to the speed tab and does not finish the activity.
        for (tab in listOf(R.id.layout_history, R.id.layout_mine)) {
            main.findViewById<View>(tab).performClick()
            main.onBackPressed()
            assertFalse(main.isFinishing)
            assertEquals("NetSpeedFragment", main.shown())
            assertTrue(main.findViewById<View>(R.id.tv_speed).isSelected)
        }
        // Value 4 is the mine tab. Value 9 matches no tab and gives the speed tab.
        for (value in listOf(4, 9)) {
            controller.selectTab(value)
            assertEquals(if (value == 4) "MineFragment" else "NetSpeedFragment", main.shown())
        }
        // After tab 2, an intent without the extra returns to the speed tab. From there, back
        // finishes the activity.
        controller.selectTab(2)
        controller.selectTab(null)
        assertEquals("NetSpeedFragment", main.shown())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
