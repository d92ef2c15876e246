package com.pelnonix.netspeed.core.constant

/**
 * 是否开始测速
 */
enum class WhetherSpeedStart {
    // 默认，不做处理
    TYPE_SPEED_DEFAULT,

    // 开始测速
    TYPE_SPEED_START,

    // 结束测速
    TYPE_SPEED_STOP
}
