/*
 * Checks the speed extension functions: conversions among KB/s, MB/s and Mbps, unit lookup by id,
 * short display text, and how level numbers, ping values and RSSI values map to quality words. The
 * numbers asserted are 1000 KB/s = 8 Mbps = 0.9765625 MB/s, and 1 MB/s = 1024 KB/s = 8 Mbps.
 */
package com.pelnonix.netspeed.core.extension

import com.pelnonix.netspeed.core.constant.SpeedUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonExtensionTest {

    @Test
    fun unitConversionsAgreeWithEachOther() {
        // 1000 KB/s = 8 Mbps = 0.9765625 MB/s, whichever way it is converted.
        assertEquals(8f, 1000f.toSpeedValueFromKB(SpeedUnit.SPEED_UNIT_MBPS))
        assertEquals(0.9765625f, 1000f.toSpeedValueFromKB(SpeedUnit.SPEED_UNIT_MB))
        assertEquals(1000f, 8f.toSpeedValueFromMBPS(SpeedUnit.SPEED_UNIT_KB))
        assertEquals(1f, 8f.toSpeedValueFromMBPS(SpeedUnit.SPEED_UNIT_MB))
        assertEquals(8f, 1f.toSpeedValueFromMB(SpeedUnit.SPEED_UNIT_MBPS))
        assertEquals(1024f, 1f.toSpeedValueFromMB(SpeedUnit.SPEED_UNIT_KB))
        // Converting 1000 out of KB/s into each unit and back must return 1000 within 0.001. Each
        // unit's id must also map back to that same unit.
        for (unit in SpeedUnit.values()) {
            assertEquals(1000f, 1000f.toSpeedValueFromKB(unit).toSpeedValueKB(unit), 0.001f)
            assertEquals(unit, unit.id.getSpeedUnit())
        }
        // An id that matches no unit, here 7, falls back to MB.
        assertEquals(SpeedUnit.SPEED_UNIT_MB, 7.getSpeedUnit())
        // Zero shows as "0" with no decimals, and 12.34 keeps one decimal as "12.3". A KB/s value
        // of 9999 stays whole, while 12000 switches to the "12.00K" form.
        assertEquals("0", 0f.showShortValue(SpeedUnit.SPEED_UNIT_MBPS))
        assertEquals("12.3", 12.34f.showShortValue(SpeedUnit.SPEED_UNIT_MBPS))
        assertEquals("9999", 9999f.showShortValue(SpeedUnit.SPEED_UNIT_KB))
        assertEquals("12.00K", 12000f.showShortValue(SpeedUnit.SPEED_UNIT_KB))
    }

    @Test
    fun levelWordsCoverEveryLevelAndBand() {
        // Levels 0 to 6 are all covered. The speed and delay word lists differ only at levels 0 to
        // 2, and levels 5 and 6 share the top word in both lists.
        val speed = listOf("很差", "很差", "差", "一般", "好", "很好", "很好")
        val delay = listOf("差", "差", "稍差", "一般", "好", "很好", "很好")
        for (level in 0..6) {
            assertEquals(speed[level], level.toString().toSpeedLevelValue())
            assertEquals(delay[level], level.toString().toLevelValue())
        }
        // These pairs sit on each side of the band edges. Ping below 60 is the top band, 60 to 150
        // inclusive is the middle band, and above 150 is the worst. RSSI of -49 is top, -50 to -69
        // is middle, and -70 is worst.
        assertEquals(listOf("好", "一般", "一般", "差"), listOf(59.9f, 60f, 150f, 150.1f).map { it.toPingValue() })
        assertEquals(listOf("好", "一般", "一般", "差"), listOf(-49, -50, -69, -70).map { it.toRSSIValue() })
    }
}
