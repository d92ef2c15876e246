/*
 * Decides how the app opens. If privacy consent is already stored, it starts the app at once.
 * Otherwise it shows the agreement popup and waits for the user's answer through an observed
 * value. After consent, it sets up the SDKs and device id, loads user data and checks the phone
 * and location permissions. The permission result then either opens the permission screen or
 * continues. Continuing means a 2-second wait into MainActivity in review mode, or otherwise a
 * splash ad whose callbacks all end in startApp.
 */
package com.pelnonix.netspeed.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.pelnonix.netspeed.App
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.extension.convertToDp
import com.pelnonix.netspeed.core.extension.getPhoneHeight
import com.pelnonix.netspeed.core.extension.getPhoneWidth
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.model.ActivityProperties
import com.pelnonix.netspeed.core.model.enums.AgreementStatus
import com.pelnonix.netspeed.ui.common.PermissionActivity
import com.pelnonix.netspeed.util.Logger
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class WelcomeActivity : BaseActivity() {

    companion object {

        private const val TAG = "WelcomeActivity"
        private const val REQUEST_CODE = 100
        private const val REQUEST_CODE_GPS = 101
        /**
         * Only this request code is handled in onRequestPermissionsResult.
         */
        private const val COARSE_LOCATION_REQUEST = 1001
        /**
         * allPermissionsGranted needs every one of these three to be granted; one denial counts as
         * missing.
         */
        private val CHECK_PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Set when the splash ad is clicked, so that the next onResume goes straight to MainActivity.
     */
    private var forceGoMain: Boolean = false
    override val activityProperties = ActivityProperties(R.layout.activity_welcome)
    /**
     * Replaced by the result of loadUserIndex before displayApp reads it; true skips the ad and
     * waits 2 seconds instead.
     */
    private var isReview = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored consent flag skips the popup on every launch after the first agreement.
        if (sp.privacyApp) {
            loadAppAfterPrivacy()
        } else {
            // 显示隐私协议
            userViewModel.agreementStatusOpenApp.observe(this) { agreementStatus ->
                when (agreementStatus) {
                    AgreementStatus.Agree -> {
                        // The observed value is reset to Default so that a later re-delivery of
                        // the same answer falls into the empty else branch.
                        userViewModel.agreementStatusOpenApp.postValue(AgreementStatus.Default)
                        sp.privacyApp = true
                        loadAppAfterPrivacy()
                    }
                    AgreementStatus.UnAgree -> {
                        userViewModel.agreementStatusOpenApp.postValue(AgreementStatus.Default)
                        sp.privacyApp = false
                        finishApp()
                    }
                    else -> {
                    }
                }
            }
            // The popup is started after the observer is registered, so an answer posted by the
            // popup reaches this activity.
            startActivity(Intent(this@WelcomeActivity, AgreementPopupActivity::class.java))
        }
    }

    private fun loadAppAfterPrivacy() {
        // SDK setup and the device id happen only after consent, and before the user data is
        // loaded.
        App.getInstance().initAnySDK()
        initDeviceId()
        lifecycleScope.launch(Dispatchers.Main) {
            // 下面加载过程是异步的。加载用户首页数据等
            isReview = userViewModel.loadUserIndex()
            // If a permission is missing, onRequestPermissionsResult goes on after the dialog
            // closes.
            if (!allPermissionsGranted()) {
                requestPermissions()
            } else {
                displayApp()
            }
        }
    }

    private fun finishApp() {
        // Waits one second, then finishes the activity and ends the whole process with status 0.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1000)
            finish()
            exitProcess(0)
        }
    }

    private fun displayApp() {
        if (isReview) {
            lifecycleScope.launch {
                delay(2000)
                startApp()
            }
        } else {
            displayAds()
        }
    }

    private fun initDeviceId() {
        try {
            // ANDROID_ID is stored in preferences and used as the analytics sign-in id.
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            Logger.d(TAG, "deviceId =$deviceId")
            sp.deviceId = deviceId
            MobclickAgent.onProfileSignIn(deviceId)
        } catch (e: Exception) {
            Logger.e(TAG, "Problem getting userId from SecureAndroidIdProvider")
            // If reading the id throws, analytics signs in with a fixed placeholder id and
            // sp.deviceId is left unchanged.
            MobclickAgent.onProfileSignIn("un_know_user")
        }
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(this, CHECK_PERMISSIONS, COARSE_LOCATION_REQUEST)
    }

    private fun displayAds() {
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        //穿山甲开屏广告
        val codeId = "YOUR_SPLASH_CODE_ID"
        val screenWidth = getPhoneWidth()
        // The requested image size is the full screen width by the screen height less
        // convertToDp(75).
        val screenHeight = getPhoneHeight() - convertToDp(75)
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setImageAcceptedSize(screenWidth, screenHeight)
            .build()
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(i: Int, s: String?) {
                // A load error waits 1 second before opening the main screen; a timeout opens it
                // at once.
                startApp(1000)
            }

            override fun onTimeout() {
                startApp(0)
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) return
                val view = ad.splashView
                // With no view, or with the activity already finishing, the ad is not shown and
                // the app moves on.
                if (view == null || this@WelcomeActivity.isFinishing) {
                    startApp()
                    return
                }
                // The container is made visible and emptied first, so that only this ad view is
                // shown in it.
                findViewById<FrameLayout>(R.id.splash_container).show()
                //清除 splashContainer 中所有子视图
                findViewById<FrameLayout>(R.id.splash_container).removeAllViews()
                //将穿山甲视图，添加到 splashContainer 中
                findViewById<FrameLayout>(R.id.splash_container).addView(view)
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        // This does not navigate here; the flag is read in onResume when the user
                        // returns.
                        forceGoMain = true
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                    override fun onAdSkip() {
                        startApp()
                    }

                    override fun onAdTimeOver() {
                        startApp()
                    }
                })
            }
        }, 3500)
    }

    fun startApp(delayed: Long = 0) {
        // Runs in lifecycleScope, so a pending delay is cancelled if the activity is destroyed
        // first. finish() keeps this screen out of the back stack.
        lifecycleScope.launch {
            delay(delayed)
            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
            finish()
        }
    }

    private fun startToPermission() {
        // Replaces this screen with the permission screen rather than continuing to the main
        // screen.
        startActivity(Intent(this@WelcomeActivity, PermissionActivity::class.java))
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == COARSE_LOCATION_REQUEST) {
            // A permission still missing opens the permission screen, unless the user skipped it
            // there before; otherwise the app continues. An empty result means the request was
            // interrupted, so nothing happens.
            if (grantResults.isNotEmpty()) {
                if (!allPermissionsGranted() && !sp.isSkipPermission) startToPermission() else displayApp()
            }
        }
    }

    private fun allPermissionsGranted(): Boolean {
        // Stops at the first permission that is not granted; true only when none is denied.
        for (permission in CHECK_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    baseContext, permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onResume() {
        // The flag is checked before super.onResume, on every resume after an ad click.
        if (forceGoMain) {
            startApp()
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }
}
