/*
 * Runs when a speed test fails to start: in a main-dispatcher coroutine it posts the stop state to
 * the speed view model and shows a short toast.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope

import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.constant.WhetherSpeedStart
import com.pelnonix.netspeed.core.extension.makeShortToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StartSpeedFailureAction(private val fragment: NetSpeedFragment) : () -> Unit {
    /**
     * 开启测试失败的联动操作
     */
    override fun invoke() {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_STOP)
            // requireContext throws if the fragment has detached by the time the coroutine runs.
            fragment.requireContext().makeShortToast(R.string.your_network_cannot_speed)
        }
    }
}
