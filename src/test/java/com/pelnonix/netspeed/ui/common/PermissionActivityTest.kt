/*
 * Walks the permission path with consent already stored and GPS off. WelcomeActivity's request is
 * denied, so it finishes and opens PermissionActivity. There, the settings button first opens the
 * app's details screen, then turns into a GPS button once every permission is granted. Skip stores
 * isSkipPermission and returns to WelcomeActivity, which asks again and, after a second denial,
 * goes on to MainActivity. denyAndWait answers a welcome screen's request with denials and returns
 * the screen it then starts.
 */
package com.pelnonix.netspeed.ui.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.ui.MainActivity
import com.pelnonix.netspeed.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    @Test
    fun aDeniedAnswerOpensItsSettingsThenGpsAndSkipContinuesThroughWelcomeToTheMainScreen() {
        val app = TestSupport.app
        TestSupport.server
        TestSupport.deviceId("permission-device")
        TestSupport.sp.privacyApp = true // consent given on an earlier launch
        // GPS is off so that granting every permission still leaves the GPS step.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val permissionIntent = denyAndWait(welcome)
        assertEquals(PermissionActivity::class.java.name, permissionIntent.component!!.className)
        assertTrue(welcome.isFinishing)

        val activity = Robolectric.buildActivity(PermissionActivity::class.java, permissionIntent).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // The screen must ask for at least the phone permission and both location permissions.
        assertTrue(request.requestedPermissions.toList().containsAll(LOCATION_PHONE))

        val goSetting = activity.findViewById<TextView>(R.id.go_setting)
        goSetting.performClick()
        val appSettings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        assertEquals("package:${app.packageName}", appSettings.dataString)

        // All granted while GPS is off: the button turns to the GPS settings.
        val asked = request.requestedPermissions
        shadowOf(app).grantPermissions(*asked)
        // The grant is made both in the shadow and in the delivered result, so later permission
        // checks match the answer the screen received.
        activity.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(app.getString(R.string.permission_action_GPS), goSetting.text.toString())
        TestSupport.advance(600) // past the single-click interval
        goSetting.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Taken back in the settings, then skipped: WelcomeActivity asks again and goes on.
        shadowOf(app).denyPermissions(*asked)
        // Skip is stored even though permissions were taken back. The rebuilt welcome screen then
        // reaches MainActivity despite another denial.
        activity.findViewById<TextView>(R.id.skip_setting).performClick()
        assertTrue(TestSupport.sp.isSkipPermission)
        assertTrue(activity.isFinishing)
        val welcomeIntent = shadowOf(activity).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, welcomeIntent.component!!.className)
        // Built from the intent that PermissionActivity started, as the system would do.
        val again = Robolectric.buildActivity(WelcomeActivity::class.java, welcomeIntent).setup().get()
        assertEquals(MainActivity::class.java.name, denyAndWait(again).component!!.className)
    }

    /** Denies WelcomeActivity's permission request once it is made; returns the screen it starts. */
    private fun denyAndWait(welcome: Activity): Intent {
        // The request may come after the welcome screen starts, so the test polls for it.
        assertTrue(TestSupport.runUntil(15_000) { shadowOf(welcome).lastRequestedPermission != null })
        val request = shadowOf(welcome).lastRequestedPermission
        shadowOf(TestSupport.app).clearNextStartedActivities() // the system's permission dialog, settings screens
        // Every requested permission is answered as denied, in the order it was asked.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        var next: Intent? = null
        // The next started screen is the welcome screen's choice after the denial. It is
        // PermissionActivity on the first run and MainActivity once skip is stored.
        assertTrue(TestSupport.runUntil(15_000) {
            next = shadowOf(welcome).nextStartedActivity
            next != null
        })
        return next!!
    }

    private companion object {
        /**
         * The permissions that PermissionActivity must at least request.
         */
        val LOCATION_PHONE = listOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
