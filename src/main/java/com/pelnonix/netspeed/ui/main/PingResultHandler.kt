/*
 * Callback for a ping value: in a main-dispatcher coroutine it stores the toDecimalValue result on
 * the fragment, then starts the delay animation, and after that the initial download animation.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope

import com.pelnonix.netspeed.core.extension.toDecimalValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PingResultHandler(private val fragment: NetSpeedFragment) : (Float) -> Unit {
    override fun invoke(ping: Float) {
        // 切换到主线程更新UI
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.ping = ping.toDecimalValue()
            // 加载延迟动画
            fragment.loadDelayValue(false)
            // 加载下载速度初始动画
            fragment.loadAnimForDownload(true)
        }
    }
}
