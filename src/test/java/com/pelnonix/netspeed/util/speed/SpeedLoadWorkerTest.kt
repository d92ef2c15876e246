/*
 * Tests SpeedLoadWorker's averaging and phase switching by reaching its private parts through
 * reflection. startDownLoadSpeed is invoked directly, the downLoadStream and upLoadStream fields
 * are read, and their speedCallback and speedEndCallback are fed chosen samples. The worker's
 * output lambdas are replaced with lists and counters, so the test can see what was drawn and how
 * often each phase switch ran. The last test checks that an UpLoader pointed at a closed port
 * still ends when stopUpLoadTask is called.
 */
package com.pelnonix.netspeed.util.speed

import com.pelnonix.netspeed.TestSupport
import com.pelnonix.netspeed.core.constant.SpeedUnit
import com.pelnonix.netspeed.util.speed.download.DownLoadStream
import com.pelnonix.netspeed.util.speed.upload.UpLoadStream
import com.pelnonix.netspeed.util.speed.upload.UpLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Drives the worker's phases by calling the callbacks its streams were given; the streams' own
 * threads are stopped before they measure anything (their loaders get 404 from the server).
 */
@RunWith(RobolectricTestRunner::class)
class SpeedLoadWorkerTest {

    private fun worker(): SpeedLoadWorker {
        // The same URL serves as both download and upload target, and loopback as the ping host.
        val nowhere = "http://127.0.0.1:${TestSupport.server.port()}/none?r="
        return SpeedLoadWorker(false, SpeedUnit.SPEED_UNIT_MBPS, nowhere, nowhere, "127.0.0.1")
    }

    /**
     * Null until the worker has built that stream. The unchecked cast means a wrong T fails only
     * where the value is used.
     */
    private fun <T> SpeedLoadWorker.stream(name: String): T? =
        SpeedLoadWorker::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T?

    /** Starts the download phase (as a measured ping does) and returns its callback. */
    private fun SpeedLoadWorker.download(): DownLoadStream {
        SpeedLoadWorker::class.java.getDeclaredMethod("startDownLoadSpeed")
            .apply { isAccessible = true }.invoke(this)
        val down = stream<DownLoadStream>("downLoadStream")!!
        // startDownload's thread sets startTime as it begins.
        assertTrue(TestSupport.runUntil(5_000) { down.startTime != 0L })
        down.stopDownLoad()
        return down
    }

    @Test
    fun warmUpIsDroppedAndAnAverageIsNeverBelowTheLastSample() {
        val worker = worker()
        val drawn = mutableListOf<Float>()
        var switched = 0
        var ended = 0
        worker.downLoadSpeedView = { drawn.add(it) }
        worker.switchSpeed = { switched++ }
        worker.endSpeedResult = { ended++ }
        val down = worker.download()
        // None of these four samples (three 500s and a 0) is drawn. Then 39 tens and one 50 make
        // the 40 drawn values, with mean (390 + 50) / 40 = 11.
        listOf(500f, 500f, 500f, 0f).forEach(down.speedCallback!!)
        repeat(39) { down.speedCallback!!(10f) }
        down.speedCallback!!(50f)
        assertEquals(40, drawn.size)
        assertEquals(listOf(10f, 50f), drawn.distinct())
        // Mean 11, last 50.
        assertEquals(50f, worker.downAverage)
        // switchSpeed ran once after the 40th drawn sample, and the worker then built the
        // upLoadStream read below.
        assertEquals(1, switched)

        val up = worker.stream<UpLoadStream>("upLoadStream")!!
        up.stopUpLoad()
        // No upload sample is dropped: (39 × 10 + 4) / 40 = 9.85. The following 10 is not counted
        // once 40 samples end the phase, and endSpeedResult runs once.
        repeat(39) { up.speedCallback!!(10f) }
        up.speedCallback!!(4f)
        up.speedCallback!!(10f)
        assertEquals(9.85f, worker.upAverage, 0.001f)
        assertEquals(1, ended)
    }

    @Test
    fun aStopWhileTheDownloadEndsStartsNoUpload() {
        for (byTimeout in listOf(false, true)) {
            val worker = worker()
            var switched = 0
            // The user leaves the speed tab as the download figure appears.
            worker.downLoadSpeedValue = { worker.stopSpeed() }
            worker.switchSpeed = { switched++ }
            val down = worker.download()
            // After three leading samples, 40 more end the download by count. Or 5 more and
            // speedEndCallback end it early. stopSpeed runs inside downLoadSpeedValue either way.
            repeat(3 + if (byTimeout) 5 else 40) { down.speedCallback!!(10f) }
            if (byTimeout) down.speedEndCallback!!()
            assertEquals(0, switched)
            // A null field shows the worker never built the upload stream.
            assertNull(worker.stream<UpLoadStream>("upLoadStream"))
        }
    }

    @Test
    fun anUploaderWhosePassesAllFailStillStopsWhenAsked() {
        // Nothing listens on port 1 here, so every pass fails as it connects.
        val loader = UpLoader(false, "http://127.0.0.1:1/up?r=")
        loader.start()
        // The stop is asked only after the thread has had 200 ms to run.
        Thread.sleep(200)
        loader.stopUpLoadTask()
        // A bounded wait, so a loader that ignores the stop fails the assertion instead of hanging
        // the test.
        loader.join(5_000)
        assertFalse(loader.isAlive)
    }
}
