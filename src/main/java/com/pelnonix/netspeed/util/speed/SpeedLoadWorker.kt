/*
 * Runs a network test in a fixed order: ping, then download, then upload, and reports each stage
 * through nullable callback properties the caller assigns. A ping delay starts the download. The
 * download ends after enough positive samples or when its stream ends; its average is then
 * reported, and after a 300 ms pause switchSpeed fires and the upload starts. The upload ends the
 * same way and fires endSpeedResult. The flags isEndPing, isEndDownLoad and isEndUpLoad hold the
 * shared state: startSpeed resets them, stopSpeed sets them, and late callbacks check them.
 */
package com.pelnonix.netspeed.util.speed

import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.util.Logger
import com.pelnonix.netspeed.util.speed.download.DownLoadStream
import com.pelnonix.netspeed.util.speed.ping.PingStream
import com.pelnonix.netspeed.util.speed.upload.UpLoadStream

/**
 * 网络速度测试作业
 * @param isWifi ：是否是 wifi 网络
 * @param unit ：网络速度单位
 * @param downUrl : 下载网址链接
 * @param upUrl : 上传资源网址链接
 * @param pingIp : 测试 ping
 *
 */
class SpeedLoadWorker(
    private val isWifi: Boolean = true,
    private val unit: SpeedUnit = SpeedUnit.SPEED_UNIT_MBPS,
    private val downUrl: String? = null,
    private val upUrl: String? = null,
    private val pingIp: String? = null,
) {
    /**
     * Sample count that ends a phase early: 70 positive samples on wifi, 40 otherwise.
     */
    private val maxLoadNumber: Int = if (isWifi) 70 else 40

    init {
        Logger.d(
            TAG,
            "isWifi: $isWifi , unit: $unit , downUrl: $downUrl , upUrl: $upUrl , pingIp: $pingIp"
        )
    }

    var loadPingDelay: ((pingDelay: Float) -> Unit)? = null
    var loadSpeedJitter: ((pingJitter: Long) -> Unit)? = null
    var loadPingFail: (() -> Unit)? = null

    var switchSpeed: (() -> Unit)? = null

    //测速对象
    private var pingStream: PingStream? = null
    private var downLoadStream: DownLoadStream? = null
    private var upLoadStream: UpLoadStream? = null

    val downLoads = mutableListOf<Float>()
    var downLoadSpeedView: ((downSpeed: Float) -> Unit)? = null
    var downLoadSpeedValue: ((downSpeed: Float) -> Unit)? = null
    var downAverage: Float = 0F
    var isEndDownLoad = false

    val upLoads = mutableListOf<Float>()
    var upLoadSpeedView: ((upSpeed: Float) -> Unit)? = null
    var upLoadSpeedValue: ((upSpeed: Float) -> Unit)? = null
    var upAverage: Float = 0F
    var isEndUpLoad = false

    var isEndPing = false
    var endSpeedResult: (() -> Unit)? = null

    private fun startPingLoad() {
        val ping = PingStream(pingIp)
        ping.startPingLoad()
        ping.outPingDelay = {
            if (!isEndPing) {
                loadPingDelay?.invoke(it)
                // Download starts only from here, so it waits for a ping delay and never starts
                // once stopSpeed has set isEndPing.
                startDownLoadSpeed()
            }
        }
        ping.outJitter = {
            if (!isEndPing) {
                loadSpeedJitter?.invoke(it)
            }
        }
        ping.pingFail = {
            loadPingFail?.invoke()
        }
        pingStream = ping
    }

    private fun startDownLoadSpeed() {
        val down = DownLoadStream(true, unit, downUrl)
        // 前 3 次回调的速度值被丢弃
        var droppedDownLoads = 0
        down.startDownload()
        down.speedCallback = setSpeedCallback@{
            if (droppedDownLoads < 3) {
                droppedDownLoads++
                return@setSpeedCallback
            }
            // Zero or negative readings are neither stored nor shown, so they do not count toward
            // maxLoadNumber.
            if (it > 0) {
                Logger.d(TAG, "DownLoadStream: $it , unit: $unit")
                downLoads.add(it)
                downLoadSpeedView?.invoke(it)
                // The !isEndDownLoad check lets only the first sample that reaches the limit
                // report a result and start the upload.
                if (downLoads.size >= maxLoadNumber && !isEndDownLoad) {
                    isEndDownLoad = true
                    down.stopDownLoad()
                    // The mean is raised to at least the latest sample. For example, samples
                    // averaging 30 with a last value of 45 report 45.
                    downAverage = downLoads.average().toFloat().coerceAtLeast(it)
                    downLoadSpeedValue?.invoke(downAverage)
                    // This blocks whichever thread delivers the speed callback for 300 ms before
                    // the upload is started.
                    Thread.sleep(300)
                    // A stop during that wait (stopSpeed sets isEndUpLoad) ends the test here.
                    if (isEndUpLoad) return@setSpeedCallback
                    switchSpeed?.invoke()
                    startUpLoadSpeed()
                }
            }
        }
        // Runs when the stream finishes before the limit is reached. With no kept samples, nothing
        // is reported and the upload never starts.
        down.speedEndCallback = speedEndCallback@{
            // 判断 下载列表是否为空的，不是空
            if (downLoads.isNotEmpty()) {
                isEndDownLoad = true
                // Same floor as above, using the last stored sample because this callback carries
                // no current value.
                downAverage = downLoads.average().toFloat().coerceAtLeast(downLoads.last())
                downLoadSpeedValue?.invoke(downAverage)
                Thread.sleep(300)
                // As above: a stop during the wait starts no upload.
                if (isEndUpLoad) return@speedEndCallback
                switchSpeed?.invoke()
                startUpLoadSpeed()
            }
        }
        down.speedStopCallback = {
        }
        downLoadStream = down
    }

    private fun startUpLoadSpeed() {
        val upload = UpLoadStream(true, unit, upUrl)
        upload.startUpLoad()
        upload.speedCallback = {
            if (it > 0) {
                Logger.d(TAG, "UpLoadStream: $it , unit: $unit")
                upLoads.add(it)
                upLoadSpeedView?.invoke(it)
                // isEndUpLoad makes the final report happen once, and after stopSpeed it blocks
                // the report entirely.
                if (upLoads.size >= maxLoadNumber && !isEndUpLoad) {
                    isEndUpLoad = true
                    upload.stopUpLoad()
                    upAverage = upLoads.average().toFloat().coerceAtLeast(it)
                    upLoadSpeedValue?.invoke(upAverage)
                    endSpeedResult?.invoke()
                }
            }
        }
        upload.speedEndCallback = {
            // 判断 上传列表是否为空的，不是空
            if (upLoads.isNotEmpty()) {
                isEndUpLoad = true
                upAverage = upLoads.average().toFloat().coerceAtLeast(upLoads.last())
                upLoadSpeedValue?.invoke(upAverage)
                endSpeedResult?.invoke()
            }
        }
        upload.speedStopCallback = {
        }
        upLoadStream = upload
    }

    /**
     * Stops any earlier run and clears samples and flags before a new ping begins. downAverage and
     * upAverage keep their old values until a phase overwrites them.
     */
    fun startSpeed() {
        pingStream?.stopPingLoad()
        downLoadStream?.stopDownLoad()
        upLoadStream?.stopUpLoad()
        downLoads.clear()
        upLoads.clear()
        isEndDownLoad = false
        isEndUpLoad = false
        isEndPing = false
        startPingLoad()
    }

    fun stopSpeed() {
        // Flags are set before the streams are stopped, so callbacks that fire during shutdown
        // fall through the guards. The references are then nulled so a later call does not stop
        // them again.
        isEndPing = true
        isEndDownLoad = true
        isEndUpLoad = true
        pingStream?.stopPingLoad()
        downLoadStream?.stopDownLoad()
        upLoadStream?.stopUpLoad()
        pingStream = null
        downLoadStream = null
        upLoadStream = null
    }

    companion object {
        const val TAG = "SpeedLoadWorker"
    }
}
