/*
 * Opens the privacy page in a web screen set up like the agreement screen. It uses the same layout
 * and flags with its own title. The page loads into the WebView in init().
 */
package com.pelnonix.netspeed.ui.h5

import android.webkit.WebView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.model.ActivityProperties

class PrivacyWebActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(
        R.layout.activity_web,
        true,
        R.string.web_privacy,
        true
    )

    override fun init() {
        super.init()
        findViewById<WebView>(R.id.webview).loadUrl("http://www.app-site.example/cesuyinsi.html")
    }
}
