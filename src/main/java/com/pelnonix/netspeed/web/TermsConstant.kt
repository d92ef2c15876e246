/*
 * Holds the addresses of the user agreement and privacy policy pages as compile-time constants.
 */
package com.pelnonix.netspeed.web

class TermsConstant {
    companion object {
        const val HTML_USER_AGREEMENT: String =
            "http://www.speedtest-terms.example/agreement.html"
        const val HTML_PRIVACY_POLICY: String =
            "http://www.speedtest-terms.example/cesuyinsi.html"
    }
}
