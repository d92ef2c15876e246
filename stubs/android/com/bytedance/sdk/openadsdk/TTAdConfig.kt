// Plain stand-in for the Pangle (Bytedance) ad SDK's TTAdConfig (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

/**
 * The app's registration with the ad SDK.
 */
class TTAdConfig private constructor(val appId: String, val appName: String) {

    /**
     * Takes only appId and appName; the SDK's builder accepts many more settings.
     */
    class Builder {
        private var appId = ""
        private var appName = ""

        fun appId(appId: String): Builder = apply { this.appId = appId }

        fun appName(appName: String): Builder = apply { this.appName = appName }

        fun build(): TTAdConfig = TTAdConfig(appId, appName)
    }
}
