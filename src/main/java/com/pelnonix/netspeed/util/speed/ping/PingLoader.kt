/*
 * Runs the system ping command twice against pingIp, or against a built-in address when pingIp is
 * empty, and parses the average round-trip time from its summary. A result is kept in delay and
 * passed to outPingDelay. Any failure goes to outPingFail and leaves delay at 0, which PingStream
 * counts as no result.
 */
package com.pelnonix.netspeed.util.speed.ping

import com.pelnonix.netspeed.util.Logger
import java.io.BufferedReader
import java.io.InputStreamReader

// PING值加载对象
class PingLoader(private val pingIp: String? = "") : Thread() {
    companion object {
        private const val PING_URL = "180.101.49.11"

        private const val TAG = "PingLoader"
    }

    var process: Process? = null
    var outPingDelay: ((delay: Float) -> Unit)? = null // Ping 网络延时输出
    var outPingFail: (() -> Unit)? = null // Ping 失败
    var delay = 0f

    override fun run() {
        val url = if (pingIp.isNullOrEmpty()) {
            PING_URL
        } else {
            pingIp
        }
        var tempDelay = ""
        try {
            val ping = Runtime.getRuntime().exec("ping -c 2 $url")
            this.process = ping
            val bufferedReader = BufferedReader(InputStreamReader(ping.inputStream, Charsets.UTF_8))
            while (true) {
                val readInfo = bufferedReader.readLine() ?: break
                if (readInfo.contains("avg")) {
                    // 解析延迟
                    val i = readInfo.indexOf("/", 20)
                    val end = readInfo.indexOf("/", i + 1)
                    tempDelay = readInfo.substring(i + 1, end)
                    Logger.d(TAG, "delay:$tempDelay")
                    break
                }
            }
        } catch (e: Exception) {
            outPingFail?.invoke()
            e.printStackTrace()
            // Reported once: the empty tempDelay below would report it again.
            return
        } finally {
            // Ends the process if it still runs and closes its streams.
            process?.destroy()
        }
        if (tempDelay.isNotEmpty()) {
            delay = tempDelay.toFloat()
            outPingDelay?.invoke(delay)
        } else {
            outPingFail?.invoke()
        }
    }

    fun stopPingTask() {
        // Destroying the process ends its output, so a run blocked in readLine returns and
        // finishes.
        process?.let {
            it.destroy()
            process = null
        }
        interrupt()
    }
}
