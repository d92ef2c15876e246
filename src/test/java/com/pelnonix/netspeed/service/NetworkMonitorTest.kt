/*
 * Drives the shadowed ConnectivityManager through three states: validated Wi-Fi, Wi-Fi without
 * data, and network lost. It checks both NetworkMonitor's published status and Wi-Fi info and the
 * speed tab's views that follow them. MainActivity is built first so the speed fragment exists
 * before any change is reported. Each change is followed by advancing the clock, so posted updates
 * land before the assertions run. The steps depend on their order, because the loss step takes the
 * network that the Wi-Fi steps made active.
 */
package com.pelnonix.netspeed.service

import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.core.constant.NetworkStatus
import com.pelnonix.netspeed.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {

    /**
     * A getter, so every use reads the service from the current application.
     */
    private val cm get() = TestSupport.app.getSystemService(ConnectivityManager::class.java)

    /** Makes Wi-Fi the default network (validated or not); the shadow reports the change. */
    private fun wifi(validated: Boolean) {
        TestSupport.joinWifi("HomeNet", -50, validated)
        TestSupport.advance(100)
    }

    @Test
    fun networkChangesArePublishedAndTheSpeedTabFollowsThem() {
        TestSupport.server
        TestSupport.sp.deviceId = "b-network"
        // The WifiManager's connection info is given the same SSID that the joined network uses,
        // so the tab has a name to show.
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("HomeNet")
        shadowOf(TestSupport.app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val monitor = TestSupport.app.kodein.direct.instance<NetworkMonitor>()
        val view = main.supportFragmentManager.findFragmentByTag("NetSpeedFragment")!!.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        fun visibility(id: Int) = view.findViewById<View>(id).visibility

        wifi(validated = true)
        assertEquals(NetworkStatus.CONNECTED, monitor.networkStatus.value)
        // The monitor keeps the SSID in quotes, as WifiInfo reports it. The view shows it without
        // the quotes.
        assertEquals("\"HomeNet\"", monitor.wifiInfo.value!!.ssid)
        assertEquals("HomeNet", text(R.id.signal_value))
        assertEquals(View.VISIBLE, visibility(R.id.group_wifi))
        assertEquals(View.GONE, visibility(R.id.display_no_network))

        wifi(validated = false)
        assertEquals(NetworkStatus.CONNECTED_WIFI_NO_DATA, monitor.networkStatus.value)
        assertEquals(main.getString(R.string.here_network_without_data), text(R.id.display_no_network))
        assertEquals(View.VISIBLE, visibility(R.id.display_no_network))
        assertEquals(View.GONE, visibility(R.id.group_netWork))

        // Losing the network is simulated by clearing the active info and then calling onLost on
        // every registered callback, with the network that was active.
        val lost = cm.activeNetwork!!
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).networkCallbacks.forEach { it.onLost(lost) }
        TestSupport.advance(100)
        assertEquals(NetworkStatus.NOT_CONNECTED, monitor.networkStatus.value)
        assertNull(monitor.wifiInfo.value)
        assertEquals(main.getString(R.string.here_is_no_network), text(R.id.display_no_network))
        assertEquals(View.GONE, visibility(R.id.group_wifi))
        // With no network, the signal field shows the no-connection text instead of an SSID.
        assertEquals("无网络连接", text(R.id.signal_value))

        // Offline, the speed test button does not start and only shows a toast asking the user to
        // connect.
        view.findViewById<View>(R.id.default_speed_btn).performClick()
        assertEquals(main.getString(R.string.please_connect_net), ShadowToast.getTextOfLatestToast())
    }
}
