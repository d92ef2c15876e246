/*
 * Follows a first launch. WelcomeActivity opens AgreementPopupActivity, the test builds the popup
 * from that intent and clicks agree, then waits for the welcome screen to start MainActivity.
 * Afterwards, consent must be stored and a token loaded. Permissions are granted beforehand so no
 * request halts the flow.
 */
package com.pelnonix.netspeed.ui

import android.Manifest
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

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Test
    fun agreeStoresConsentLoadsTheUserAndOpensTheMainScreen() {
        TestSupport.server
        TestSupport.deviceId("welcome-device")
        shadowOf(TestSupport.app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val popupIntent = shadowOf(welcome).nextStartedActivity
        assertEquals(AgreementPopupActivity::class.java.name, popupIntent.component!!.className)
        val popup = Robolectric.buildActivity(AgreementPopupActivity::class.java, popupIntent).setup().get()
        popup.findViewById<TextView>(R.id.btn_agree).performClick()
        assertTrue(popup.isFinishing)
        var next: android.content.Intent? = null
        // Polls the welcome screen, not the popup, because the welcome screen is the one that
        // starts the next activity after the popup finishes.
        assertTrue(TestSupport.runUntil(15_000) {
            next = shadowOf(welcome).nextStartedActivity
            next != null
        })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(TestSupport.sp.privacyApp)
        assertTrue(TestSupport.sp.token.isNotEmpty())
    }
}
