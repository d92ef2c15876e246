/*
 * Converts a speed reading into a position on a gauge dial and supplies the dial's tick labels for
 * three units: KB, MB and MBPS. Each unit splits its dial into eight equal segments whose speed
 * ranges widen as speed rises, so low speeds get more of the dial. toSpeedValueByUnit picks the
 * unit's piecewise-linear mapping, and toMaxSpeedValue gives the dial end that mapping reaches
 * when it saturates. toTickValue labels the segment boundaries with the same breakpoints the
 * mappings use, so changing a breakpoint means editing both places.
 */
package com.pelnonix.netspeed.util.speed

import com.pelnonix.netspeed.core.constant.SpeedUnit

/**
 * @desc 速率转表盘位置值
 *       具体支持KB/MB/MBPS三种类型
 */

//流量转表盘
// unit 根据不同单位得到kb mb mbps 的表盘最大值
fun toMaxSpeedValue(unit: SpeedUnit): Float {
    // Each maximum equals eight segment spans of its mapping: 8 × 16000 for KB, 8 × 12.5 for MB
    // and 8 × 125 for MBPS, so it must change whenever those spans change.
    return when (unit) {
        SpeedUnit.SPEED_UNIT_KB -> 128000f
        SpeedUnit.SPEED_UNIT_MB -> 100f
        SpeedUnit.SPEED_UNIT_MBPS -> 1000f
    }
}

/**
 * The when has no else branch, so adding a SpeedUnit value stops this compiling until a mapping is
 * added here.
 */
fun Float.toSpeedValueByUnit(unit: SpeedUnit): Float {
    return when (unit) {
        SpeedUnit.SPEED_UNIT_KB -> toKBSpeedValueFromKB()
        SpeedUnit.SPEED_UNIT_MB -> toMbSpeedValueFromKB()
        SpeedUnit.SPEED_UNIT_MBPS -> toMbpsSpeedValueFromKB()
    }
}

//转换 KB 流量，每一段占 16000，超过 128000 时取最大值
fun Float.toKBSpeedValueFromKB(): Float {
    val value = this
    return when {
        // In segment i the result is i × 16000 plus the fraction of that segment's speed range
        // covered, times 16000. For example, 960 lies in 640–1280, giving (960 − 640) × 16000 /
        // 640 + 16000 = 24000. Anything above 128000 is pinned to 128000, the dial end.
        value == 0f -> 0f
        //0-640
        value <= 640 -> (value - 0) * 16000 / 640 + 16000 * 0
        //640-1280
        value > 640 && value <= 1280 -> (value - 640) * 16000 / 640 + 16000 * 1
        //1280-6400
        value > 1280 && value <= 6400 -> (value - 1280) * 16000 / (6400 - 1280) + 16000 * 2
        //6400-13000
        value > 6400 && value <= 13000 -> (value - 6400) * 16000 / (13000 - 6400) + 16000 * 3
        //13000-32000
        value > 13000 && value <= 32000 -> (value - 13000) * 16000 / (32000 - 13000) + 16000 * 4
        //32000-64000
        value > 32000 && value <= 64000 -> (value - 32000) * 16000 / (64000 - 32000) + 16000 * 5
        //64000-96000
        value > 64000 && value <= 96000 -> (value - 64000) * 16000 / (96000 - 64000) + 16000 * 6
        //96000-128000
        value > 96000 && value <= 128000 -> (value - 96000) * 16000 / (128000 - 96000) + 16000 * 7
        else -> 112000f + 16000
    }
}

//  mb表盘，每一段占 12.5，超过 100 时取最大值
fun Float.toMbSpeedValueFromKB(): Float {
    val value = this
    return when {
        // Same scheme with 12.5 per segment: 7 falls in 5–10, so (7 − 5) × 12.5 / 5 + 37.5 = 42.5,
        // and values over 100 give 100.
        value == 0f -> 0f
        //0-1M
        value <= 1 -> (value - 0) * 12.5f / (1 - 0) + 12.5f * 0
        //1-2M
        value > 1 && value <= 2 -> (value - 1) * 12.5f / (2 - 1) + 12.5f * 1
        //2-5M
        value > 2 && value <= 5 -> (value - 2) * 12.5f / (5 - 2) + 12.5f * 2
        //5-10M
        value > 5 && value <= 10 -> (value - 5) * 12.5f / (10 - 5) + 12.5f * 3
        //10-25M
        value > 10 && value <= 25 -> (value - 10) * 12.5f / (25 - 10) + 12.5f * 4
        //25-50M
        value > 25 && value <= 50 -> (value - 25) * 12.5f / (50 - 25) + 12.5f * 5
        //50-75M
        value > 50 && value <= 75 -> (value - 50) * 12.5f / (75 - 50) + 12.5f * 6
        //75-100M
        value > 75 && value <= 100 -> (value - 75) * 12.5f / (100 - 75) + 12.5f * 7
        else -> 87.5f + 12.5f
    }
}

//mbps 表盘信息，每一段占 125，超过 1000 时取最大值
fun Float.toMbpsSpeedValueFromKB(): Float {
    val value = this
    return when {
        // Segments of 125 over unequal ranges: 30 falls in 10–50, giving (30 − 10) × 125 / 40 +
        // 250 = 312.5, and anything above 1000 gives 1000.
        value == 0f -> 0f
        //0-5M
        value <= 5 -> (value - 0) * 125 / (5) + 125 * 0
        //5-10M
        value > 5 && value <= 10 -> (value - 5) * 125 / (5) + 125 * 1
        //10-50M
        value > 10 && value <= 50 -> (value - 10) * 125 / (40) + 125 * 2
        //50-100M
        value > 50 && value <= 100 -> (value - 50) * 125 / (50) + 125 * 3
        //100-250M
        value > 100 && value <= 250 -> (value - 100) * 125 / (150) + 125 * 4
        //250-500M
        value > 250 && value <= 500 -> (value - 250) * 125 / (250) + 125 * 5
        //500-750M
        value > 500 && value <= 750 -> (value - 500) * 125 / (250) + 125 * 6
        //750-1000M
        value > 750 && value <= 1000 -> (value - 750) * 125 / (250) + 125 * 7
        else -> 1000f
    }
}

// 表盘刻度文字
fun Int.toTickValue(unit: SpeedUnit): String {
    // The receiver is a tick index from 0 to 8, and each label is the breakpoint that ends segment
    // number index. For example, tick 4 on the KB dial reads 13K for the 13000 boundary. Indexes
    // outside 0–8 get the final fallback label.
    return when (this) {
        0 -> "0"
        1 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "640"
            SpeedUnit.SPEED_UNIT_MB -> "1"
            SpeedUnit.SPEED_UNIT_MBPS -> "5"
        }

        2 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "1280"
            SpeedUnit.SPEED_UNIT_MB -> "2"
            SpeedUnit.SPEED_UNIT_MBPS -> "10"
        }

        3 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "6400"
            SpeedUnit.SPEED_UNIT_MB -> "5"
            SpeedUnit.SPEED_UNIT_MBPS -> "50"
        }

        4 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "13K"
            SpeedUnit.SPEED_UNIT_MB -> "10"
            SpeedUnit.SPEED_UNIT_MBPS -> "100"
        }

        5 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "32K"
            SpeedUnit.SPEED_UNIT_MB -> "25"
            SpeedUnit.SPEED_UNIT_MBPS -> "250"
        }

        6 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "64K"
            SpeedUnit.SPEED_UNIT_MB -> "50"
            SpeedUnit.SPEED_UNIT_MBPS -> "500"
        }

        7 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "96K"
            SpeedUnit.SPEED_UNIT_MB -> "75"
            SpeedUnit.SPEED_UNIT_MBPS -> "750"
        }

        8 -> when (unit) {
            SpeedUnit.SPEED_UNIT_KB -> "128K"
            SpeedUnit.SPEED_UNIT_MB -> "100"
            SpeedUnit.SPEED_UNIT_MBPS -> "1000"
        }

        else -> "100+"
    }
}
