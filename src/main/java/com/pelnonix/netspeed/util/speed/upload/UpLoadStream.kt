/*
 * Measures upload speed by running fifteen UpLoader threads in parallel, from one background
 * thread that startUpLoad launches and that samples their byte counters every 200 ms. The first
 * second is warm-up: after it, every loader's counter is zeroed and the clock restarts, so
 * reported speeds leave out connection setup. Each sample sums the loaders' totalBytes, turns it
 * into KB per second and hands it to speedCallback in the chosen unit. The run ends either through
 * stopUpLoad, which stops the loaders and fires speedStopCallback, or when the timeout elapses,
 * which stops them and fires speedEndCallback.
 */
package com.pelnonix.netspeed.util.speed.upload

import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.core.extension.toSpeedValueFromKB
import com.pelnonix.netspeed.util.Logger

/**
 * 开启多线程上传
 */
class UpLoadStream(
    private val isWifi: Boolean = true,
    private val unit: SpeedUnit = SpeedUnit.SPEED_UNIT_MBPS,
    private val upUrl: String? = null
) {
    companion object {
        private const val TAG = "UpLoadStream"
        private const val THREAD_SIZE = 15                    //上传线程数
        /**
         * Length of the measuring window in ms, counted from the warm-up reset: 45 s on Wi-Fi and
         * 25 s otherwise, chosen by timeOut.
         */
        private const val TIME_OUT_WIFI = 45 * 1000
        private const val TIME_OUT_DATA = 25 * 1000
    }

    //上传信息保存
    private val upLoaders: MutableList<UpLoader> = mutableListOf()

    /**
     * Written by stopUpLoad on the caller's thread and polled by the sampling thread, hence
     * volatile.
     */
    @Volatile
    private var isStopTask = false

    /**
     * Start of the current window. It is set when the loaders start and again at the warm-up
     * reset, so every later diffTime counts only time after warm-up.
     */
    var startTime: Long = 0

    /**
     * Stays false during the first-second warm-up, and speed is reported only once it is true.
     */
    private var isReset = false

    // 计算获取相关类型的超时时间
    private val timeOut by lazy { if (isWifi) TIME_OUT_WIFI else TIME_OUT_DATA }

    /**
     * Receives each speed sample, already converted to unit, and is invoked on the background
     * sampling thread.
     */
    var speedCallback: ((Float) -> Unit)? = null

    /**
     * Fired when the timeout ends the run, while speedStopCallback fires instead when stopUpLoad
     * ends it, so one run fires only one of them.
     */
    var speedEndCallback: (() -> Unit)? = null

    var speedStopCallback: (() -> Unit)? = null

    /**
     * Returns at once, because all work, loader creation included, happens on the new thread
     * started at the end.
     */
    fun startUpLoad() {
        val runnable = Runnable {
            startTime = System.currentTimeMillis()
            // 增加线程模拟
            for (i in 0 until THREAD_SIZE) {
                val upLoader = UpLoader(isWifi, upUrl)
                upLoader.start()
                upLoaders.add(upLoader)
                // Staggers loader starts by 50 ms, so launching all fifteen takes about 750 ms
                // before sampling begins.
                Thread.sleep(50)
            }
            isReset = false
            while (true) {
                val diffTime: Long = System.currentTimeMillis() - startTime
                // 首秒过后清空已上传的数据，重新计时
                if (!isReset && diffTime > 1000) {
                    isReset = true
                    startTime = System.currentTimeMillis()
                    for (upLoader in upLoaders) {
                        upLoader.resetUpLoadTask()
                    }
                    // Skips sampling in this pass, since the counters were just zeroed.
                    continue
                }
                if (isStopTask) {
                    for (upLoader in upLoaders) {
                        upLoader.stopUpLoadTask()
                    }
                    // 完成之后回调
                    speedStopCallback?.invoke()
                    return@Runnable
                }
                // Reached only after the stop check, so a pending stop request takes priority over
                // the timeout.
                if (diffTime > timeOut) {
                    break
                }

                if (isReset) {
                    var upBytes: Long = 0
                    for ((index, upLoader) in upLoaders.withIndex()) {
                        Logger.d(TAG, "up$index:${upLoader.totalBytes}")
                        upBytes += upLoader.totalBytes
                    }
                    // Skips the first 200 ms of the window, where the small divisor would give
                    // erratic values.
                    if (diffTime >= 200) {
                        // Example: 2,048,000 bytes over 1000 ms gives 2,048,000 / 1000 * 1000 =
                        // 2,048,000 bytes/s, and / 1024 = 2000 KB/s before unit conversion.
                        val speed: Float =
                            ((upBytes / diffTime * 1000) / 1024).toFloat()
                        Logger.d(
                            TAG,
                            "total Up KB:${upBytes / 1024f} diffTime:${diffTime} " +
                                    "speed: ${speed.toSpeedValueFromKB(unit)} ${unit.value}"
                        )
                        speedCallback?.invoke(speed.toSpeedValueFromKB(unit))
                    }
                }
                Thread.sleep(200)
            }

            // Reached only through the timeout break, and stops every loader before the end
            // callback.
            for (upLoader in upLoaders) {
                upLoader.stopUpLoadTask()
            }

            // 完成回调
            speedEndCallback?.invoke()
        }

        Thread(runnable).start()
    }

    fun stopUpLoad() {
        if (isStopTask) return
        isStopTask = true
    }
}
