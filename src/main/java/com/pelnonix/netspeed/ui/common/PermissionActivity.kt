/*
 * Asks for runtime permissions when the screen opens and moves on to WelcomeActivity once they are
 * held. init requests REQUIRED_PERMISSIONS on Android Q and later, otherwise
 * CHECK_LOCATION_PERMISSIONS. Both the dialog result and a return from app settings are judged
 * against CHECK_LOCATION_PERMISSIONS only. On Android 8.1 and later, a disabled GPS provider sets
 * goType to 1, so the go_setting button opens location settings instead of app details. Returning
 * from location settings starts the app. Skipping sets sp.isSkipPermission and starts the app at
 * once, while a full grant clears that flag.
 */
package com.pelnonix.netspeed.ui.common

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.ui.WelcomeActivity
import com.pelnonix.netspeed.util.Logger

/**
 * 权限管理
 */
class PermissionActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(layoutId = R.layout.activity_permission)

    // 跳转到设置的模式
    private var goType = 0

    companion object {
        /**
         * Request codes must stay distinct: 100 returns from app details, 101 from location
         * settings, 1001 from the permission dialog.
         */
        private const val REQUEST_CODE = 100
        private const val REQUEST_CODE_GPS = 101
        private const val COARSE_LOCATION_REQUEST = 1001
        /**
         * Adds ACCESS_BACKGROUND_LOCATION on top of the other six, and is requested only on
         * Android Q and later.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        /**
         * This is also the set allPermissionsGranted checks, so a refused background location
         * never blocks the app.
         */
        private val CHECK_LOCATION_PERMISSIONS = arrayOf(Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun init() {
        super.init()
        requestPermissions()
        findViewById<TextView>(R.id.go_setting).setOnSingleClickListener {
            try {
                // goType 0 opens this app's details page through a package URI, and 1 opens the
                // location source settings.
                if (goType == 0) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, REQUEST_CODE)
                } else {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, REQUEST_CODE_GPS)
                }
            } catch (e: Exception) {
                // A failure to launch the settings screen is only printed, and the user stays on
                // this screen.
                e.printStackTrace()
            }
        }

        findViewById<TextView>(R.id.skip_setting).setOnSingleClickListener {
            sp.isSkipPermission = true
            startApp()
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == COARSE_LOCATION_REQUEST) {
            // An empty grantResults, as when the dialog is interrupted, does nothing. Otherwise
            // the grant state is re-read through allPermissionsGranted rather than from
            // grantResults.
            if (grantResults.isNotEmpty() && allPermissionsGranted()) {
                sp.isSkipPermission = false
                // The GPS check applies only on 8.1 and later, and older versions start the app
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (!isGpsEnabled()) {
                        Logger.d(TAG, "没有开启GPS定位")
                        updateGpsSettings()
                    } else {
                        startApp()
                    }
                } else {
                    startApp()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d(TAG, "Result: $requestCode, $resultCode, $data")
        when (requestCode) {
            REQUEST_CODE -> {
                // If anything is still missing after the user returns from app details, the screen
                // stays and waits for another button press.
                if (allPermissionsGranted()) {
                    sp.isSkipPermission = false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        if (!isGpsEnabled()) {
                            Logger.d(TAG, "没有开启GPS定位")
                            updateGpsSettings()
                        } else {
                            startApp()
                        }
                    } else {
                        startApp()
                    }
                }
            }
            REQUEST_CODE_GPS -> {
                // The app starts whether or not GPS was actually turned on, because resultCode is
                // not checked.
                startApp()
            }
            else -> {

            }
        }
    }

    private fun startApp() {
        val intent = Intent(this, WelcomeActivity::class.java)
        startActivity(intent)
        // Finishing keeps back navigation from returning to the permission screen.
        finish()
    }


    private fun requestPermissions() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            REQUIRED_PERMISSIONS
        } else {
            CHECK_LOCATION_PERMISSIONS
        }
        ActivityCompat.requestPermissions(this, permissions, COARSE_LOCATION_REQUEST)
    }


    /**
     * Returns true only when every one of the six listed permissions is granted to baseContext.
     */
    private fun allPermissionsGranted() = CHECK_LOCATION_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun updateGpsSettings() {
        // No path sets goType back to 0, so the button keeps opening location settings from here
        // on.
        goType = 1
        findViewById<TextView>(R.id.go_setting).text = getString(R.string.permission_action_GPS)
    }

    private fun isGpsEnabled(): Boolean {
        return (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
