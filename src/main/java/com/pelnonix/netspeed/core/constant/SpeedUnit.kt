/*
 * Speed units, each with its stored id, its display label and the string sent to the server. The
 * ids run from 0 to 2 in declaration order.
 */
package com.pelnonix.netspeed.core.constant

/**
 * 测速单位
 * id: 本地保存的单位id，也是MineFragment中单位列表的下标
 * value: 展示的单位文字
 * speedUnitForApi: 保存到服务端的单位
 */
enum class SpeedUnit(val id: Int, val value: String, val speedUnitForApi: String) {
    SPEED_UNIT_MB(0, "MB/s", "MB"),
    SPEED_UNIT_MBPS(1, "Mbps", "Mbps"),
    SPEED_UNIT_KB(2, "KB/s", "KB")
}
