// Plain stand-in for the Pangle (Bytedance) ad SDK's TTAdSdk (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

import android.content.Context

/**
 * Entry point of the ad SDK. Every load is answered with one placeholder ad.
 */
object TTAdSdk {
    /**
     * Test hook: when true, the next load request calls its listener's onError instead, and the
     * flag is cleared.
     */
    @JvmStatic
    var failNextLoad: Boolean = false

    private val adManager = TTAdManager()

    /**
     * Nothing to set up: the stand-in reaches no service.
     */
    @JvmStatic
    fun init(context: Context, config: TTAdConfig) {
    }

    @JvmStatic
    fun getAdManager(): TTAdManager = adManager
}
