/*
 * Starts NoNetworkActivity with NetworkMonitor marked as not connected and checks both of its
 * buttons. The settings button opens Wi-Fi settings. Reload, once it reaches the ping address,
 * sets the monitor back to connected, starts MainActivity and finishes. The settings click comes
 * first and its intent is taken off the queue, so the reload wait finds only the MainActivity
 * intent.
 */
package com.pelnonix.netspeed.ui.common

import android.content.Intent
import android.provider.Settings
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.service.NetworkMonitor
import com.pelnonix.netspeed.ui.MainActivity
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
class NoNetworkActivityTest {

    @Test
    fun reloadReachesThePingAddressAndReturnsToMainWhileSettingsOpensWifiSettings() {
        TestSupport.server
        val monitor: NetworkMonitor = TestSupport.app.kodein.direct.instance()
        // Set before the activity is built, so the screen starts in the offline state.
        monitor.networkStatus.value = NetworkStatus.NOT_CONNECTED
        val activity = Robolectric.buildActivity(NoNetworkActivity::class.java).setup().get()

        activity.findViewById<android.view.View>(R.id.look_set).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        activity.findViewById<android.view.View>(R.id.re_load).performClick()
        var next: Intent? = null
        assertTrue(TestSupport.runUntil(15_000) {
            next = shadowOf(activity).nextStartedActivity
            next != null
        })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(activity.isFinishing)
        // Reload updates the shared monitor itself, not only this screen.
        assertEquals(NetworkStatus.CONNECTED, monitor.networkStatus.value)
    }
}
