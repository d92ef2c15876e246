package com.pelnonix.netspeed.core.constant

/**
 * 网络状态
 */
enum class NetworkStatus {
    // 已连接且可上网
    CONNECTED,

    // 连着Wi-Fi，但Wi-Fi不能上网
    CONNECTED_WIFI_NO_DATA,

    // 没有网络连接
    NOT_CONNECTED
}
