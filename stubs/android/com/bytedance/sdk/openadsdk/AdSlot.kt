// Plain stand-in for the Pangle (Bytedance) ad SDK's AdSlot (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

/**
 * One ad request. Image sizes are in px, express view sizes in dp.
 */
class AdSlot private constructor(
    val codeId: String,
    val imgAcceptedWidth: Int,
    val imgAcceptedHeight: Int,
    val isSupportDeepLink: Boolean,
    val adCount: Int,
    val expressViewAcceptedWidth: Float,
    val expressViewAcceptedHeight: Float,
    val userID: String,
    val orientation: Int
) {

    class Builder {
        private var codeId = ""
        private var imgAcceptedWidth = 0
        private var imgAcceptedHeight = 0
        private var supportDeepLink = false
        private var adCount = 1
        private var expressViewAcceptedWidth = 0f
        private var expressViewAcceptedHeight = 0f
        private var userID = ""
        private var orientation = 0

        fun setCodeId(codeId: String): Builder = apply { this.codeId = codeId }

        fun setImageAcceptedSize(width: Int, height: Int): Builder = apply {
            imgAcceptedWidth = width
            imgAcceptedHeight = height
        }

        fun setSupportDeepLink(supportDeepLink: Boolean): Builder =
            apply { this.supportDeepLink = supportDeepLink }

        fun setAdCount(adCount: Int): Builder = apply { this.adCount = adCount }

        fun setExpressViewAcceptedSize(width: Float, height: Float): Builder = apply {
            expressViewAcceptedWidth = width
            expressViewAcceptedHeight = height
        }

        fun setUserID(userID: String): Builder = apply { this.userID = userID }

        fun setOrientation(orientation: Int): Builder = apply { this.orientation = orientation }

        fun build(): AdSlot = AdSlot(
            codeId, imgAcceptedWidth, imgAcceptedHeight, supportDeepLink, adCount,
            expressViewAcceptedWidth, expressViewAcceptedHeight, userID, orientation
        )
    }
}
