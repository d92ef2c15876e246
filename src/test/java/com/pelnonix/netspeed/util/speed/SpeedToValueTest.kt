/*
 * Checks the dial mapping for every SpeedUnit. toTickValue names the 9 ticks 0..8, with K read as
 * thousand. toSpeedValueByUnit maps a speed to a dial position from 0 to toMaxSpeedValue: linear
 * between tick labels, clamped at max, with tick 9 labelled "100+".
 */
package com.pelnonix.netspeed.util.speed

import com.pelnonix.netspeed.core.constant.SpeedUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeedToValueTest {

    @Test
    fun tickLabelsNameTheSegmentBoundsAndSpeedsPastTheLastOneClamp() {
        for (unit in SpeedUnit.values()) {
            val max = toMaxSpeedValue(unit)
            for (n in 0..8) {
                // Label n, read as a speed, lands on dial position n * max / 8.
                val bound = n.toTickValue(unit).replace("K", "000").toFloat()
                assertEquals("$unit tick $n", n * max / 8, bound.toSpeedValueByUnit(unit), max * 1e-6f)
                // Just past a bound the needle starts the next segment.
                if (n < 8) assertEquals(n * max / 8, (bound * 1.0001f).toSpeedValueByUnit(unit), max / 800)
            }
            // A speed far past the last label clamps to the full dial, max.
            assertEquals(max, (max * 1000).toSpeedValueByUnit(unit))
            assertEquals("100+", 9.toTickValue(unit))
        }
        // Linear within a segment (the examples in the comments).
        assertEquals(24000f, 960f.toSpeedValueByUnit(SpeedUnit.SPEED_UNIT_KB), 0.01f)
        assertEquals(29.17f, 3f.toSpeedValueByUnit(SpeedUnit.SPEED_UNIT_MB), 0.01f)
        assertEquals(312.5f, 30f.toSpeedValueByUnit(SpeedUnit.SPEED_UNIT_MBPS), 0.01f)
    }
}
