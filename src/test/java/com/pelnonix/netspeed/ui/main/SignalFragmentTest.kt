/*
 * Exercises the signal tab out of review mode. It loads a user, joins a Wi-Fi network with a given
 * strength and opens the tab, then checks the Wi-Fi name, the strength wording, and the pages its
 * buttons open. The last results are pushed straight into the shared SpeedViewModel's live values
 * to check how the tab formats them. Moving the fake connectivity to mobile data changes the name
 * and makes the signal-up button only toast. Finally a tap on an empty ping value switches to the
 * speed tab and starts a test there.
 */
package com.pelnonix.netspeed.ui.main

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.cmgame.CMGameListActivity
import com.pelnonix.netspeed.ui.signal.WifiSignalUpActivity
import com.pelnonix.netspeed.ui.signal.WifiSpeedUpActivity
import com.pelnonix.netspeed.viewmodel.SpeedViewModel
import com.pelnonix.netspeed.viewmodel.UserViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignalFragmentTest {

    /**
     * A getter, so every use asks the application for the service again.
     */
    private val cm get() = TestSupport.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Out of review mode, so the try-game entry shows. */
    @Test
    fun showsLastResultsAndWifiAndOpensItsPagesAndStartsATestFromThePingValue() {
        // Kept for the whole test: MainActivity loads the user again when it starts.
        TestSupport.outOfReview { showsLastResultsAndWifi() }
    }

    /**
     * Runs inside outOfReview, so review mode is off for the whole flow, MainActivity's own user
     * reload included.
     */
    private fun showsLastResultsAndWifi() {
        TestSupport.sp.deviceId = "c-signal"
        runBlocking { TestSupport.app.kodein.direct.instance<UserViewModel>().loadUserIndex() }
        // Checks that the review switch held through loadUserIndex, since the game entry below
        // depends on it.
        assertFalse(TestSupport.sp.isInReview())
        // At -45 the tab labels the signal 好.
        TestSupport.joinWifi("Home", -45)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.layout_signal).performClick()
        assertTrue(TestSupport.runUntil { main.supportFragmentManager.findFragmentByTag("SignalFragment")?.view != null })
        val view = main.supportFragmentManager.findFragmentByTag("SignalFragment")!!.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // Taps the view, then pops the activity that the tap started.
        fun opens(id: Int) = view.findViewById<View>(id).performClick().let {
            shadowOf(main).nextStartedActivity.component!!.className
        }

        assertEquals("Home", text(R.id.wifi_name))
        assertEquals("好", text(R.id.signal_value))
        assertEquals(WifiSignalUpActivity::class.java.name, opens(R.id.signal_up_btn))
        assertEquals(WifiSpeedUpActivity::class.java.name, opens(R.id.free_up_btn))
        // Out of review the try-game entry is visible.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.try_play_game).visibility)
        assertEquals(CMGameListActivity::class.java.name, opens(R.id.try_play_game))

        val speedViewModel = TestSupport.app.kodein.direct.instance<SpeedViewModel>()
        // With no last result the speed value shows its prompt text.
        assertEquals(main.getString(R.string.signal_click_speed), text(R.id.signal_speed_value))
        speedViewModel.lastSpeed.value = 12_500f // KB/s: 100 Mbps
        speedViewModel.lastPing.value = "23"
        // Shown with one decimal place: 12500 * 8 / 1000 = 100.0.
        assertEquals("100.0", text(R.id.signal_speed_value))
        assertEquals("23", text(R.id.signal_delay_value))

        // On mobile data the signal-up button only asks for Wi-Fi.
        val wifiNetwork = cm.activeNetwork!!
        // Only the active network info becomes mobile; the network object is still the Wi-Fi one,
        // captured above so its loss can be reported.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).networkCallbacks.forEach { it.onLost(wifiNetwork) }
        // Once Wi-Fi is lost the name falls back to the label string.
        assertEquals(main.getString(R.string.signal_name_label), text(R.id.wifi_name))
        // Moves the scheduler clock 600 ms ahead before the next tap, as the tool and ping tests
        // also do after earlier taps.
        TestSupport.advance(600)
        view.findViewById<View>(R.id.signal_up_btn).performClick()
        assertEquals(main.getString(R.string.please_connect_wifi), ShadowToast.getTextOfLatestToast())
        // Nothing was started: the tap only toasted.
        assertEquals(null, shadowOf(main).nextStartedActivity)

        // With no ping yet, tapping the ping value starts a test on the speed tab.
        speedViewModel.lastPing.value = ""
        view.findViewById<View>(R.id.signal_delay_value).performClick()
        // The speed tab's button becomes selected when the tab is switched to.
        assertTrue(main.findViewById<View>(R.id.tv_speed).isSelected)
        val speedTab = main.supportFragmentManager.findFragmentByTag("NetSpeedFragment") as NetSpeedFragment
        // Its ping phase ends (about 2 s) before the screen closes and the test stops.
        assertTrue(TestSupport.runUntil(15_000) { speedTab.ping.isNotEmpty() })
        // The view model records that the test was started from elsewhere.
        assertTrue(speedViewModel.isSkipWithSpeeding)
        assertFalse(speedTab.isHidden)
        // Tearing the activity down ends the run the tap started.
        controller.pause().stop().destroy()
    }
}
