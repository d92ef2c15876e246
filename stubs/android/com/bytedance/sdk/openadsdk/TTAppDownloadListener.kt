// Plain stand-in for the Pangle (Bytedance) ad SDK's TTAppDownloadListener (com.bytedance.sdk.openadsdk); no ad service is reached.
package com.bytedance.sdk.openadsdk

/**
 * Progress of an app download started by an ad; the placeholder ads start none.
 */
interface TTAppDownloadListener {
    fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String)

    fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String)

    fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String)

    fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String)

    fun onInstalled(fileName: String, appName: String)

    fun onIdle()
}
