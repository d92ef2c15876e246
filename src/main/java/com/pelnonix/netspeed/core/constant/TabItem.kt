/*
 * Bottom tabs, whose positions run from 0 to 4 in declaration order.
 */
package com.pelnonix.netspeed.core.constant

/**
 * 首页底部tab，value为tab在TabLayout中的顺序
 */
enum class TabItem(val value: Int) {
    TAB_TYPE_SPEED(0),
    TAB_TYPE_HISTORY(1),
    TAB_TYPE_SIGNAL(2),
    TAB_TYPE_TOOLS(3),
    TAB_TYPE_MINE(4)
}
