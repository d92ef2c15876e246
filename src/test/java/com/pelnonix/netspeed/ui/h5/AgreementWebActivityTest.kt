/*
 * Clicks the agreement link and the privacy link in AgreementPopupActivity and checks that each
 * opens its web activity. The opened page's title must appear in the link text. Its WebView must
 * load an http address ending in that page's file name. Neither link finishes the popup.
 */
package com.pelnonix.netspeed.ui.h5

import android.webkit.WebView
import android.widget.TextView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.ui.AgreementPopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AgreementWebActivity and PrivacyWebActivity, opened from the consent popup's links. */
@RunWith(RobolectricTestRunner::class)
class AgreementWebActivityTest {

    @Test
    fun popupLinksOpenThePolicyPagesInAWebView() {
        val popup = Robolectric.buildActivity(AgreementPopupActivity::class.java).setup().get()
        val pages = listOf(
            Triple(R.id.web_agreement, AgreementWebActivity::class.java, "agreement.html"),
            Triple(R.id.web_privacy, PrivacyWebActivity::class.java, "cesuyinsi.html")
        )
        for ((link, page, file) in pages) {
            val linkText = popup.findViewById<TextView>(link)
            linkText.performClick()
            // Each click's intent is taken off the popup's queue, so the second pass sees only the
            // privacy page's intent.
            val intent = shadowOf(popup).nextStartedActivity
            assertEquals(page.name, intent.component!!.className)
            val web = Robolectric.buildActivity(page, intent).setup().get()
            // The title bar names the page as the link does, and the WebView loads the page.
            val title = web.findViewById<TextView>(R.id.title_bar_title).text.toString()
            assertTrue(title, title.isNotEmpty() && linkText.text.contains(title))
            // The shadow records the last URL passed to the WebView.
            val url = shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            assertTrue(url, url.startsWith("http") && url.endsWith("/$file"))
        }
        assertFalse(popup.isFinishing) // the popup waits underneath for a choice
    }
}
