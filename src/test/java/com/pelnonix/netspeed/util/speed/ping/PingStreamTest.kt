/*
 * Checks how PingStream turns three ping delays into its reported delay and jitter. The pings
 * themselves fail at once. Chosen delays are then written into the stream's private pingLoaders
 * list before the stream reads them, and the test waits until outJitter fires.
 */
package com.pelnonix.netspeed.util.speed.ping

import com.pelnonix.netspeed.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PingStreamTest {

    /**
     * Runs a PingStream whose three pings fail at once (ping refuses the broadcast address), then
     * gives its loaders the delays before the stream reads them after 2 s.
     */
    private fun measure(vararg delays: Float): Pair<Float, Long> {
        val stream = PingStream("255.255.255.255")
        // -1 means not reported yet; jitter >= 0 is the wait condition below.
        var delay = -1f
        var jitter = -1L
        stream.outPingDelay = { delay = it }
        stream.outJitter = { jitter = it }
        stream.startPingLoad()
        val loaders = PingStream::class.java.getDeclaredField("pingLoaders")
            .apply { isAccessible = true }.get(stream) as List<PingLoader>
        // The list fills as the stream creates its loaders. All three must exist before their
        // delays are set.
        assertTrue(TestSupport.runUntil(1_500) { loaders.size == 3 })
        loaders.forEachIndexed { i, loader -> loader.delay = delays[i] }
        assertTrue(TestSupport.runUntil(10_000) { jitter >= 0 })
        return delay to jitter
    }

    @Test
    fun jitterWeighsRisesAboveFallsAgainstTheFirstDelayAndSkipsFailedPings() {
        // 10 * 0.7 = 7, then 7 * 0.8 + 5 * 0.2 = 6.6.
        assertEquals(25f to 7L, measure(20f, 30f, 25f))
        // The failed ping (0) is left out of both figures: |40 - 20| * 0.7 = 14.
        assertEquals(30f to 14L, measure(20f, 0f, 40f))
    }
}
