/*
 * Runs the app from WelcomeActivity to MainActivity and visits every screen with an ad container.
 * Under TestSupport.outOfReview, the placeholder ads answered by TTAdNative must fill the splash
 * and every banner. When sp.isInReview() is true, no ad may be requested at all. launchToMain sets
 * consent and grants permissions, then waits for the welcome screen to start MainActivity.
 * bannerContainers builds MainActivity from that intent, opens the Mine and Signal tabs and three
 * result screens, and collects their five ads_container views.
 */
package com.pelnonix.netspeed.util.ttad

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.WelcomeActivity
import com.pelnonix.netspeed.ui.main.MineFragment
import com.pelnonix.netspeed.ui.main.SignalFragment
import com.pelnonix.netspeed.ui.signal.SignalUpResultActivity
import com.pelnonix.netspeed.ui.signal.SpeedUpResultActivity
import com.pelnonix.netspeed.ui.speed.SpeedPopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Splash, banners and their absence in review mode, against the ad stand-in. */
@RunWith(RobolectricTestRunner::class)
class TTAdBannerSDKHelperTest {

    /** A later launch (consent given): returns the welcome screen once it has opened MainActivity. */
    private fun launchToMain(device: String): Pair<WelcomeActivity, Intent> {
        TestSupport.deviceId(device)
        TestSupport.sp.privacyApp = true
        shadowOf(TestSupport.app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in next as soon as one
        // appears.
        assertTrue(TestSupport.runUntil(30_000) {
            next = shadowOf(welcome).nextStartedActivity
            next != null
        })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return welcome to next!!
    }

    /** The ad containers of the Mine and Signal tabs, the result popup and both result pages. */
    private fun bannerContainers(mainIntent: Intent): List<FrameLayout> {
        // Built from the very intent the welcome screen started, so any extras it set apply.
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        val tabs = listOf(R.id.layout_mine to MineFragment::class.java, R.id.layout_signal to SignalFragment::class.java).map { (tab, type) ->
            main.findViewById<View>(tab).performClick()
            TestSupport.advance(100)
            main.supportFragmentManager.findFragmentByTag(type.simpleName)!!.requireView()
                .findViewById<FrameLayout>(R.id.ads_container)
        }
        val pages = listOf<Activity>(
            Robolectric.buildActivity(SpeedPopupActivity::class.java).setup().get(),
            Robolectric.buildActivity(SignalUpResultActivity::class.java).setup().get(),
            Robolectric.buildActivity(SpeedUpResultActivity::class.java).setup().get()
        ).map { it.findViewById<FrameLayout>(R.id.ads_container) }
        return tabs + pages
    }

    /**
     * The placeholder TTAdNative adds is a TextView reading AD. Exactly one child means one ad,
     * not several stacked.
     */
    private fun FrameLayout.showsAd() = childCount == 1 && (getChildAt(0) as? TextView)?.text == "AD"

    @Test
    fun outOfReviewTheSplashLeadsToMainAndEveryBannerPageShowsItsAd() = TestSupport.outOfReview {
        val (welcome, mainIntent) = launchToMain("ads-device")
        assertTrue(!TestSupport.sp.isInReview())
        val splash = welcome.findViewById<FrameLayout>(R.id.splash_container)
        // The splash ad stays in its container while the welcome screen finishes itself after
        // starting MainActivity.
        assertEquals(View.VISIBLE, splash.visibility)
        assertTrue(splash.showsAd())
        assertTrue(welcome.isFinishing)

        val containers = bannerContainers(mainIntent)
        // Banners arrive through posted callbacks, so this polls until all five containers hold
        // one.
        assertTrue(TestSupport.runUntil(20_000) { containers.all { it.showsAd() } })
    }

    @Test
    fun inReviewNoSplashBannerOrRewardVideoIsRequested() {
        TestSupport.server
        // A request would consume this flag (the stand-in clears it on every load).
        TTAdSdk.failNextLoad = true
        try {
            val (welcome, mainIntent) = launchToMain("ads-review-device")
            assertTrue(TestSupport.sp.isInReview())
            // No splash view was added.
            assertEquals(0, welcome.findViewById<FrameLayout>(R.id.splash_container).childCount)
            val containers = bannerContainers(mainIntent)
            // Gives any posted load time to run before checking that the containers stayed empty.
            TestSupport.advance(1_000)
            assertTrue(containers.all { it.childCount == 0 })
            assertTrue(TTAdSdk.failNextLoad)
        } finally {
            // Reset in finally, because the flag lives on a singleton and would make a later
            // test's first load fail.
            TTAdSdk.failNextLoad = false
        }
    }
}
