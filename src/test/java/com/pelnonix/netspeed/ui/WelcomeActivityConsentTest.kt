/*
 * Covers two WelcomeActivity paths. Refusing consent in AgreementPopupActivity finishes the
 * welcome screen and asks the process to exit with status 0. A launch with consent already stored
 * goes straight to MainActivity. The exit is caught by installing ExitTrap as the security
 * manager, and the thread's uncaught-exception handler is replaced so the refused exit stays out
 * of the output. Both are restored in finally so later tests run as usual.
 */
package com.pelnonix.netspeed.ui

import android.Manifest
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Disagree in the consent popup, and a launch after consent was given (Agree: WelcomeActivityTest). */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivityConsentTest {

    /** Refuses System.exit (exitProcess) for the test JVM and records the status it was asked for. */
    private class ExitTrap : SecurityManager() {
        /**
         * Volatile, so a status set from another thread is seen by the test while it waits.
         */
        @Volatile var status: Int? = null
        /**
         * Every other permission check passes, so installing the trap changes nothing except exit.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        /**
         * The status is recorded before throwing. That lets the test tell the refused exit apart
         * from any other failure.
         */
        override fun checkExit(status: Int) {
            this.status = status
            throw SecurityException("exit($status) refused in the test")
        }
    }

    @Suppress("DEPRECATION")
    @Test
    fun disagreeFinishesTheWelcomeScreenAndEndsTheProcess() {
        TestSupport.deviceId("consent-disagree-device")
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val welcome = controller.get()
        // The welcome screen opens the popup itself. The test builds that activity from the same
        // intent so it can click inside it.
        val popupIntent = shadowOf(welcome).nextStartedActivity
        assertEquals(AgreementPopupActivity::class.java.name, popupIntent.component!!.className)
        val popup = Robolectric.buildActivity(AgreementPopupActivity::class.java, popupIntent).setup().get()
        val trap = ExitTrap()
        val previous = System.getSecurityManager()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // The refused exit fails finishApp's coroutine; keep it out of the output.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            if (trap.status == null) handler?.uncaughtException(t, e)
        }
        System.setSecurityManager(trap)
        try {
            popup.findViewById<TextView>(R.id.btn_agree_not).performClick()
            assertTrue(popup.isFinishing)
            // Waits up to ten seconds for the exit request. The results are checked only after
            // cleanup.
            TestSupport.runUntil(10_000) { trap.status != null }
        } catch (e: Throwable) {
            if (trap.status == null) throw e // only the refused exit may surface here
        } finally {
            System.setSecurityManager(previous)
            thread.uncaughtExceptionHandler = handler
            controller.destroy() // cancels anything still pending in its lifecycleScope
        }
        // After cleanup, the test checks four things: exit was asked with status 0, the welcome
        // screen is finishing, no consent was stored, and nothing was started after the popup.
        assertEquals(0, trap.status)
        assertTrue(welcome.isFinishing)
        assertFalse(TestSupport.sp.privacyApp)
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun aLaterLaunchSkipsThePopupAndOpensTheMainScreen() {
        TestSupport.server
        TestSupport.deviceId("consent-later-device")
        // Permissions are granted up front, so no permission request stops the flow to the main
        // screen.
        shadowOf(TestSupport.app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        TestSupport.sp.privacyApp = true // consent given on an earlier launch
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        // Polls the welcome screen for up to 15 seconds, because its next screen only starts once
        // the user is loaded.
        assertTrue(TestSupport.runUntil(15_000) {
            next = shadowOf(welcome).nextStartedActivity
            next != null
        })
        // The first screen started is the main one: the popup never opened.
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertNull(shadowOf(welcome).nextStartedActivity)
        // A token shows that the user was loaded before the welcome screen moved on.
        assertTrue(TestSupport.sp.token.isNotEmpty())
    }
}
