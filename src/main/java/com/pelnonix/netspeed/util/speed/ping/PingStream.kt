/*
 * Estimates latency and jitter by starting three PingLoader threads 10 ms apart from a control
 * thread, waiting 2 s, and then reading the delay each loader has stored. Loaders with no positive
 * delay by then are left out. The remaining delays give the average for outPingDelay and a
 * smoothed jitter for outJitter; if there are none, every loader is stopped and pingFail is
 * called. stopPingLoad shares the volatile stop flag with the control thread.
 */
package com.pelnonix.netspeed.util.speed.ping

import com.pelnonix.netspeed.util.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.roundToLong

// PING值获取对象
class PingStream(private val pingIp: String? = null) {
    companion object {
        private const val TAG = "PingStream"

        private const val THREAD_SIZE = 3
    }

    @Volatile
    private var isStopTask = false // 停止线程
    // Copy-on-write, so stopPingLoad can walk it while the thread still adds loaders.
    private var pingLoaders: MutableList<PingLoader> = CopyOnWriteArrayList() // Ping谐波
    var outPingDelay: ((delay: Float) -> Unit)? = null // ping 延迟
    var outJitter: ((delay: Long) -> Unit)? = null // 网络抖动
    var pingFail: (() -> Unit)? = null // ping 失败


    fun startPingLoad() {
        Thread {
            var preDelay = 0f // ping 延迟
            var jitterTemp = 0L // 网络抖动

            for (i in 0 until THREAD_SIZE) {
                if (isStopTask) break
                val pingLoader = PingLoader(pingIp)
                pingLoader.start()
                pingLoaders.add(pingLoader)
                // 延迟10ms
                Thread.sleep(10)
            }

            // 等待2s 后获取结果
            Thread.sleep(2000)
            // A stop during the 2 s wait ends the thread here with no callback.
            if (isStopTask) return@Thread
            val delays = pingLoaders.filter { it.delay > 0 }.map {
                it.delay
            }
            // 未获取到延迟，关闭所有任务
            // Only the failure is reported: no delay (NaN) or jitter follows, so no download starts.
            if (delays.isEmpty()) {
                isStopTask = true
                for (pingLoader in pingLoaders) {
                    pingLoader.stopPingTask()
                }
                pingFail?.invoke()
                return@Thread
            }
            for ((index, delay) in delays.withIndex()) {
                Logger.d(TAG, "ping:${delay}")
                if (index == 0) {
                    preDelay = delay
                    jitterTemp = 0L
                } else {
                    // Every delay is compared with the first one, not the previous one: for 20,
                    // 30, 25 the jitter goes 0, then 7 since 10 exceeds 0, then 0.8·7 + 0.2·5 =
                    // 6.6, rounded to 7, and the average is 25.
                    val tempJitter = abs(delay - preDelay)
                    // A larger difference pulls the estimate up with weight 0.7, while a smaller
                    // one pulls it down with weight 0.2 only.
                    jitterTemp = if (tempJitter > jitterTemp) {
                        (jitterTemp * 0.3 + tempJitter * 0.7).roundToLong()
                    } else {
                        (jitterTemp * 0.8 + tempJitter * 0.2).roundToLong()
                    }
                }
            }

            outPingDelay?.invoke(delays.average().toFloat())
            outJitter?.invoke(jitterTemp)
        }.start()
    }

    // 结束所有 Ping 任务
    fun stopPingLoad() {
        // The loaders are stopped but the control thread is not woken from its 2 s wait; it sees
        // the flag after the wait.
        isStopTask = true
        for (pingLoader in pingLoaders) {
            pingLoader.stopPingTask()
        }
    }
}
