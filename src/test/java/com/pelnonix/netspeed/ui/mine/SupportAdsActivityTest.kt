/*
 * Opens the ad-support screen three times and records which of its two toasts each run showed. In
 * the default review mode it closes with no toast. Out of review, a watched reward video thanks
 * the user, and a failed load shows the failure toast. Each run waits for the screen to finish by
 * itself.
 */
package com.pelnonix.netspeed.ui.mine

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.service.SharedPrefService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportAdsActivityTest {

    /** Opens the screen until it closes; returns which of its two toasts it showed. */
    private fun supportOnce(): List<Int> {
        // Toasts from an earlier run would otherwise still count as shown.
        ShadowToast.reset()
        val activity = Robolectric.buildActivity(SupportAdsActivity::class.java).setup().get()
        assertTrue(TestSupport.runUntil { activity.isFinishing })
        // An empty list means the screen closed with neither toast.
        return listOf(R.string.thanks_support_toast, R.string.load_support_fail)
            .filter { ShadowToast.showedToast(activity.getString(it)) }
    }

    @Test
    fun rewardVideoThanksWhenWatchedToastsOnFailureAndReviewJustCloses() {
        assertEquals(emptyList<Int>(), supportOnce())

        // These two preferences together put the app out of review mode for the runs below.
        TestSupport.sp.isReview = "0"
        TestSupport.sp.snKey = SharedPrefService.REVIEW_KEY
        assertEquals(listOf(R.string.thanks_support_toast), supportOnce())
        // A static flag on the ad SDK double, so the finally block clears it for later tests even
        // when the assertion fails.
        TTAdSdk.failNextLoad = true
        try {
            assertEquals(listOf(R.string.load_support_fail), supportOnce())
        } finally {
            TTAdSdk.failNextLoad = false
        }
    }
}
