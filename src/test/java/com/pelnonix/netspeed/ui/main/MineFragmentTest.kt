/*
 * Checks the Mine tab's two jobs: switching the speed unit and opening the entry pages. The unit
 * test loads a user for a fixed device, switches to KB/s and checks that the local preference, the
 * server copy, the highlight and the speed tab's labels all follow. It then makes the server fail
 * and switches again, expecting only a toast and no change anywhere. The entries test taps each
 * row in turn and reads the activity each tap starts, in the default review mode where the
 * ad-support row is hidden.
 */
package com.pelnonix.netspeed.ui.main

import android.view.View
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.h5.AgreementWebActivity
import com.pelnonix.netspeed.ui.h5.PrivacyWebActivity
import com.pelnonix.netspeed.ui.mine.AboutActivity
import com.pelnonix.netspeed.ui.mine.FeedbackActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    /** Opens the main screen and taps the Mine tab; returns the activity and the tab's view. */
    private fun openMineTab(): Pair<MainActivity, View> {
        // Evaluated for its getter's side effect before the activity starts making requests.
        TestSupport.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.layout_mine).performClick()
        // Gives the fragment transaction started by the tab tap time to run, so the fragment has a
        // view.
        TestSupport.advance(100)
        // Fragments are added under their simple class name, which is the tag looked up here.
        val mine = main.supportFragmentManager.findFragmentByTag(MineFragment::class.java.simpleName)!!
        return main to mine.requireView()
    }

    @Test
    fun speedUnitSwitchIsSavedOnTheServerAndRelabelsTheSpeedTabButAFailedSaveOnlyToasts() {
        val device = "mine-unit-device"
        // The same id goes to TestSupport and to the stored preference before the user is loaded,
        // so the server user checked later is this device's.
        TestSupport.deviceId(device)
        TestSupport.sp.deviceId = device
        runBlocking { TestSupport.app.kodein.direct.instance<UserViewModel>().loadUserIndex() }
        val (main, mine) = openMineTab()
        // The speed tab is the fragment first shown, so its view already exists while Mine is
        // open.
        val speedTab = main.supportFragmentManager.findFragmentByTag(NetSpeedFragment::class.java.simpleName)!!.requireView()
        // A newly loaded user starts in Mbps.
        assertEquals("Mbps", speedTab.findViewById<TextView>(R.id.unit_text).text.toString())
        // The selected unit takes no tap, so tapping it again can't clear its highlight.
        assertFalse(mine.findViewById<View>(R.id.speed_unit_mbps).isClickable)

        // The label change is polled because the switch waits on the server save before it
        // relabels.
        mine.findViewById<View>(R.id.speed_unit_kb).performClick()
        assertTrue(TestSupport.runUntil(15_000) {
            speedTab.findViewById<TextView>(R.id.unit_text).text.toString() == "KB/s"
        })
        // The stored id, the server's unit and the two highlight views must all agree after one
        // switch.
        assertEquals(2, TestSupport.sp.getSpeedUnitId())
        assertEquals("KB/s", TestSupport.server.userUnit(device))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.show_unit_kb).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.show_unit_mbps).visibility)
        assertTrue(speedTab.findViewById<TextView>(R.id.tv_download_label).text.contains("KB/s"))

        // The server is shared by every test, so the finally block turns failing off again even
        // when the assertion fails.
        TestSupport.server.setFailing(true)
        try {
            mine.findViewById<View>(R.id.speed_unit_mb).performClick()
            assertTrue(TestSupport.runUntil(15_000) {
                ShadowToast.showedToast(main.getString(R.string.change_speed_unit_fail))
            })
        } finally {
            TestSupport.server.setFailing(false)
        }
        // A failed save leaves everything as it was: id 2, KB/s on the server and KB/s still
        // highlighted.
        assertEquals(2, TestSupport.sp.getSpeedUnitId())
        assertEquals("KB/s", TestSupport.server.userUnit(device))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.show_unit_kb).visibility)
    }

    @Test
    fun entriesOpenAboutFeedbackAndThePolicyPagesWhileReviewHidesAdSupport() {
        val (main, mine) = openMineTab()
        // Review mode is in force by default here, and it hides the ad-support row.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.layout_advertisement_support).visibility)
        // Each nextStartedActivity read removes that intent from Robolectric's queue, so every
        // step of the map sees the activity its own tap started.
        val opened = listOf(R.id.layout_about, R.id.layout_feedback, R.id.layout_privacy, R.id.layout_agreement).map {
            mine.findViewById<View>(it).performClick()
            shadowOf(main).nextStartedActivity.component!!.className
        }
        assertEquals(
            listOf(AboutActivity::class.java, FeedbackActivity::class.java, PrivacyWebActivity::class.java, AgreementWebActivity::class.java)
                .map { it.name },
            opened
        )
    }
}
