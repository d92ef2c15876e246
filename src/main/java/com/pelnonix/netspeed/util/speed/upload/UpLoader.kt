/*
 * Runs one upload worker thread. It loops opening a fresh POST connection, writing one 100 KB
 * buffer, reading the response code and adding the buffer size to totalBytes, which UpLoadStream
 * polls. A timestamp suffix makes each request URL distinct. resetUpLoadTask and stopUpLoadTask
 * set volatile flags that the loop checks after each completed request: a reset zeroes the counter
 * and restarts the local clock, and a stop ends the thread. The loop also ends by itself once
 * timeOut has passed since the start or the last reset, while failed requests are logged and
 * retried.
 */
package com.pelnonix.netspeed.util.speed.upload

import com.pelnonix.netspeed.util.Logger
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL

class UpLoader(
    private val isWifi: Boolean = true,
    private val upUrl: String? = null
) : Thread() {
    companion object {
        private const val TAG = "UpLoader"
        /**
         * Default base used when upUrl is null or empty, with the current millis appended as the
         * query value.
         */
        private const val UPLOAD_URL = "http://upload.example/empty.php?r="
        /**
         * Payload size per request, 102,400 bytes, which is also the amount added to totalBytes
         * for each counted request.
         */
        private const val BUFFER_SIZE = 1024 * 100
        /**
         * These worker timeouts are longer than UpLoadStream's windows (60 s against 45 s, 30 s
         * against 25 s), so UpLoadStream normally stops workers before they expire.
         */
        private const val TIME_OUT_WIFI = 60 * 1000
        private const val TIME_OUT_DATA = 30 * 1000
    }

    // 本次上传的总数据字节
    @Volatile
    var totalBytes: Long = 0

    @Volatile
    private var resetTask = false

    @Volatile
    private var isStopTask = false

    // 计算获取相关类型的超时时间
    private val timeOut by lazy { if (isWifi) TIME_OUT_WIFI else TIME_OUT_DATA }

    override fun run() {
        var startTime = System.currentTimeMillis()
        val buffer = ByteArray(BUFFER_SIZE)
        // 启动线程上传
        while (true) {
            val upLoadUrl: String = if (upUrl.isNullOrEmpty()) {
                "$UPLOAD_URL${System.currentTimeMillis()}"
            } else {
                "$upUrl${System.currentTimeMillis()}"
            }
            var httpURLConnection: HttpURLConnection? = null
            try {
                val httpUrl = URL(upLoadUrl)
                httpURLConnection = httpUrl.openConnection() as HttpURLConnection
                // 发送POST请求必须设置如下两行
                httpURLConnection.doOutput = true
                httpURLConnection.requestMethod = "POST"
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive")

                httpURLConnection.connect()

                val outputStream = DataOutputStream(httpURLConnection.outputStream)
                outputStream.write(buffer, 0, BUFFER_SIZE)
                outputStream.flush()
                // Reading the response code completes the request and waits for the server's
                // status, so a buffer is counted only after a reply.
                httpURLConnection.responseCode

                // 外部停止
                if (isStopTask) {
                    outputStream.close()
                    httpURLConnection.disconnect()
                    break
                }

                // 重置任务，清空上次流量
                if (resetTask) {
                    // The buffer just sent is not counted, so the new window starts from zero.
                    totalBytes = 0
                    resetTask = false
                    startTime = System.currentTimeMillis()
                    continue
                }

                // 结束任务
                totalBytes += BUFFER_SIZE
                val upLoadTime: Long = System.currentTimeMillis() - startTime
                // Measured from the thread start or the last reset, whichever came later.
                if (upLoadTime >= timeOut) {
                    outputStream.close()
                    httpURLConnection.disconnect()
                    break
                }

                outputStream.close()
                httpURLConnection.disconnect()
            } catch (e: Exception) {
                // A failure adds nothing to totalBytes, and the loop tries again with a new
                // connection.
                Logger.d(TAG, "upload to $upLoadUrl failed with $e")
                e.printStackTrace()
                httpURLConnection?.disconnect()
                // A failing pass never reaches the checks above, so a stop is honoured here too.
                if (isStopTask) break
            }
        }
    }

    // 重置客户端
    fun resetUpLoadTask() {
        // Zeroes the counter at once so the sampler sees zero immediately, while the flag makes
        // run zero it again and restart its clock after the request in progress.
        resetTask = true
        totalBytes = 0
    }

    // 停止客户端
    fun stopUpLoadTask() {
        // The loop reads only this flag, either after a request completes or after a failure.
        isStopTask = true
        if (!isInterrupted) interrupt()
    }
}
