/*
 * Callback that takes a jitter value and writes it to the fragment's jitter field in a
 * main-dispatcher coroutine.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class JitterResultHandler(private val fragment: NetSpeedFragment) : (Long) -> Unit {
    override fun invoke(jitter: Long) {
        // 切换到主线程更新UI
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.jitter = jitter
        }
    }
}
