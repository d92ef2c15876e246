/*
 * Turns the start and stop states from the speed view model into fragment actions inside the
 * fragment's lifecycle scope; default and null states do nothing.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.pelnonix.netspeed.core.constant.WhetherSpeedStart

import kotlinx.coroutines.launch

internal class SpeedStateObserver(private val fragment: NetSpeedFragment) :
    Observer<WhetherSpeedStart?> {
    /**
     * 观察测速开始/停止状态
     */
    override fun onChanged(t: WhetherSpeedStart?) {
        fragment.lifecycleScope.launch {
            when (t) {
                WhetherSpeedStart.TYPE_SPEED_START -> {
                    // Resetting to default first means LiveData's retained value will not replay
                    // start to an observer attached later; postValue delivers asynchronously, so
                    // startSpeed runs before the reset arrives.
                    fragment.speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_DEFAULT)
                    fragment.startSpeed()
                }

                WhetherSpeedStart.TYPE_SPEED_STOP -> {
                    // 先恢复默认
                    fragment.speedViewModel.whetherStartSpeed.postValue(WhetherSpeedStart.TYPE_SPEED_DEFAULT)
                    fragment.displayViewSpeedometer(false)
                    fragment.stopLoadSpeed()
                }

                else -> {}
            }
        }
    }
}
