/*
 * Measures download throughput by running 20 DownLoader threads against one URL and sampling their
 * byte counters every 200 ms from a single control thread. The control thread starts the loaders
 * 50 ms apart and resets every counter once, about a second after start. From then on it turns the
 * summed bytes into a KB/s value, converted to the chosen unit, and passes it to speedCallback.
 * The run ends through speedStopCallback when stopDownLoad sets the shared volatile flag, or
 * through speedEndCallback once the timeout passes after the reset; in both cases every loader is
 * told to stop first.
 */
package com.pelnonix.netspeed.util.speed.download

import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.core.extension.toSpeedValueFromKB
import com.pelnonix.netspeed.util.Logger

// 下行谐波对象
class DownLoadStream(
    private val isWifi: Boolean = true,
    private val unit: SpeedUnit = SpeedUnit.SPEED_UNIT_MBPS,
    private val downUrl: String? = ""
) {
    companion object {
        // 谐波数量
        private const val THREAD_SIZE = 20

        // 下载超时时间 wifi 45s 流量25s
        private const val TIME_OUT_WIFI = 45000
        private const val TIME_OUT_DATA = 25000

        private const val TAG = "DownLoadStream"
    }

    /**
     * 45000 ms on Wi-Fi and 25000 ms otherwise, counted from the reset and not from the start, so
     * a Wi-Fi run lasts about 46 s in all.
     */
    private val timeOut: Int by lazy {
        if (isWifi) {
            TIME_OUT_WIFI
        } else {
            TIME_OUT_DATA
        }
    }

    var speedCallback: ((speed: Float) -> Unit)? = null
    var speedEndCallback: (() -> Unit)? = null
    var speedStopCallback: (() -> Unit)? = null

    @Volatile
    private var isStopTask = false // 停止线程
    private var downLoaders: MutableList<DownLoader> = mutableListOf() // 下载线程
    var startTime: Long = 0
    private var isReset = false // 是否更新了线程状态

    // 多线程下载
    fun startDownload() {
        // Cleared before the thread starts, so a stop that follows at once is not overwritten.
        isStopTask = false
        Thread {
            // 多线程执行
            startTime = System.currentTimeMillis()
            for (i in 0 until THREAD_SIZE) {
                val downLoader = DownLoader(isWifi, downUrl)
                downLoader.start()
                downLoaders.add(downLoader)
                // 延迟50ms
                Thread.sleep(50)
            }
            // 循环获取网速
            isReset = false
            while (true) {
                val currentTime = System.currentTimeMillis()
                // 1s 后重置所有谐波状态，重新计算
                if (!isReset && currentTime - startTime >= 1000) {
                    isReset = true
                    startTime = System.currentTimeMillis()
                    for (downLoader in downLoaders) {
                        downLoader.resetDownLoadTask()
                    }
                    Thread.sleep(200)
                    continue
                }
                // Checked only after the loaders are started and after the reset pass, so a stop
                // requested earlier takes effect at the next 200 ms tick.
                if (isStopTask) {
                    for (downLoader in downLoaders) {
                        downLoader.stopDownLoadTask()
                    }
                    speedStopCallback?.invoke()
                    return@Thread
                }
                val diffTime = currentTime - startTime
                if (diffTime > timeOut) {
                    break
                }
                if (isReset) {
                    var downSum: Long = 0
                    for ((index, loader) in downLoaders.withIndex()) {
                        Logger.d(TAG, "down" + index + ":" + loader.totalBytes)
                        downSum += loader.totalBytes
                    }
                    if (diffTime > 200) {
                        // Long division truncates at each step: 5,242,880 bytes over 1000 ms gives
                        // 5242, times 1000 is 5,242,000, over 1024 gives 5119 KB/s.
                        val speed = (downSum / diffTime * 1000 / 1024).toFloat()
                        Logger.d(
                            TAG,
                            "total Down KB:${downSum / 1024.toFloat()}" +
                                    " diffTime:$diffTime speed: ${speed.toSpeedValueFromKB(unit)} ${unit.value}"
                        )
                        speedCallback?.invoke(speed.toSpeedValueFromKB(unit))
                    }
                }
                // 等待200ms
                Thread.sleep(200)
            }
            for (downLoader in downLoaders) {
                downLoader.stopDownLoadTask()
            }
            speedEndCallback?.invoke()


        }.start()
    }

    // 停止主线程和子线程
    fun stopDownLoad() {
        // Only sets the flag; the control thread sees it on its next tick, stops the loaders and
        // calls speedStopCallback.
        if (isStopTask) return
        isStopTask = true
    }
}
