/*
 * Opens the agreement page in a web screen. The base activity gets the layout, the title string
 * and two flags. init() then loads the page into the layout's WebView.
 */
package com.pelnonix.netspeed.ui.h5

import android.webkit.WebView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.base.BaseActivity
import com.pelnonix.netspeed.core.model.ActivityProperties

class AgreementWebActivity : BaseActivity() {

    override val activityProperties = ActivityProperties(
        R.layout.activity_web,
        true,
        R.string.web_agreement,
        true
    )

    override fun init() {
        super.init()
        findViewById<WebView>(R.id.webview).loadUrl("http://www.app-site.example/agreement.html")
    }
}
