/*
 * Runs one download connection on its own thread and adds the bytes it reads to totalBytes, which
 * DownLoadStream polls and may reset from its control thread. run opens a GET to downUrl, or to
 * the built-in URL, with the current milliseconds appended, and records the time until the
 * response code in httpDelay. On a 200 response it reads 16 KB blocks until it is stopped, reaches
 * the end of the stream, or passes the timeout. resetDownLoadTask and stopDownLoadTask only set
 * volatile flags, which the read loop checks between blocks.
 */
package com.pelnonix.netspeed.util.speed.download

import com.pelnonix.netspeed.util.Logger
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

// 文件下载线程
class DownLoader(
    private val isWifi: Boolean = true,
    private val downUrl: String? = ""
) : Thread() {
    companion object {
        // 缓存大小16K
        private const val BUFFER_SIZE = 1024 * 16

        private const val DOWNLOAD_URL =
            "https://4gsuzhou1.speedtest.jsinfo.net.prod.hosts.ooklaserver.net:8080/download?r="

        // 下载超时 WIFI 60s
        private const val TIME_OUT_WIFI = 60 * 1000

        // 下载超时 流量 30s
        private const val TIME_OUT_DATA = 30 * 1000

        private const val TAG = "DownLoader"
    }

    /**
     * Used as the connect timeout, the read timeout and the longest time the read loop counts
     * bytes: 60 s on Wi-Fi, 30 s otherwise.
     */
    private val timeOut: Int by lazy {
        if (isWifi) {
            TIME_OUT_WIFI
        } else {
            TIME_OUT_DATA
        }
    }


    @Volatile
    var totalBytes = 0L
    var httpDelay: Long = 0 // 网络延迟
    @Volatile
    private var isStopTask: Boolean = false
    @Volatile
    private var resetTask: Boolean = false

    override fun run() {
        var httpConnection: HttpURLConnection? = null
        var startTime = System.currentTimeMillis()
        // The number is appended with no separator, so each request URL differs and downUrl has to
        // end in a form that takes it, as the built-in URL does with r=.
        val realUrl = if (downUrl.isNullOrEmpty()) {
            "$DOWNLOAD_URL${System.currentTimeMillis()}"
        } else {
            "$downUrl${System.currentTimeMillis()}"
        }
        try {
            val url = URL(realUrl)
            httpConnection = url.openConnection() as HttpURLConnection
            // A stalled server ends the loader after its own timeout instead of blocking it.
            httpConnection.connectTimeout = timeOut
            httpConnection.readTimeout = timeOut
            httpConnection.connect()
            val statusCode = httpConnection.responseCode
            // Includes URL parsing and connection setup, since startTime is taken at the top of
            // run.
            httpDelay = System.currentTimeMillis() - startTime
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // 获取输入流
                val inputStream: InputStream = httpConnection.inputStream
                // 开始获取数据
                val buffer = ByteArray(BUFFER_SIZE)
                var length = 0
                while (!isStopTask && inputStream.read(buffer).also { length = it } != -1) {
                    // The block just read is not counted and the timeout restarts, so counting
                    // resumes from zero with the next block.
                    if (resetTask) {
                        resetTask = false
                        totalBytes = 0
                        startTime = System.currentTimeMillis()
                        continue
                    }
                    val currentTime = System.currentTimeMillis()
                    // 更新全局下载完成字节数
                    totalBytes += length
                    if (currentTime - startTime > timeOut) {
                        break
                    }
                }
                if (isStopTask) {
                    httpConnection.disconnect()
                }
            }
            httpConnection.disconnect()
        } catch (e: Exception) {
            Logger.d(TAG, "download to $realUrl failed with $e")
            e.printStackTrace()
            httpConnection?.disconnect()
        }
    }


    // 重置任务状态
    fun resetDownLoadTask() {
        resetTask = true
        totalBytes = 0
    }

    // 结束任务 并结束线程
    fun stopDownLoadTask() {
        isStopTask = true
        // The flag is checked only before each read, so a loader waiting inside read stops once
        // that read returns or its timeout ends.
        if (!isInterrupted) {
            interrupt()
        }
    }
}
