// Plain stand-in for the Pangle (Bytedance) ad SDK's TTAdManager (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

import android.content.Context

class TTAdManager internal constructor() {
    /**
     * The context builds the placeholder ad views.
     */
    fun createAdNative(context: Context?): TTAdNative = TTAdNative(context!!)
}
