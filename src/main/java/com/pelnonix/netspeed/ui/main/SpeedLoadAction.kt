/*
 * Turns a finished speed measurement into published and stored results, then shows them. It reads
 * the worker's download and upload averages together with the fragment's ping, jitter, Wi-Fi flag
 * and settings. It posts and saves off the main thread, then comes back to the main thread for the
 * popup.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.core.extension.toSpeedValueKB
import com.pelnonix.netspeed.core.extension.toWifiType
import com.pelnonix.netspeed.util.speed.SpeedLoadWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpeedLoadAction(private val worker: SpeedLoadWorker, private val fragment: NetSpeedFragment) :
    () -> Unit {
    override fun invoke() {
        // Tied to the fragment's lifecycle scope, so the work is cancelled if the fragment is
        // destroyed first.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // Publish the latest results, then save the test and show the popup with the saved record
                fragment.speedViewModel.lastPing.postValue(fragment.ping)
                // postValue rather than setValue, because this runs on an IO thread.
                fragment.speedViewModel.lastSpeed.postValue(
                    worker.downAverage.toSpeedValueKB(
                        fragment.sp.getSpeedUnit()
                    )
                )
                fragment.speedViewModel.saveSpeed(
                    fragment.isWifi.toWifiType(),
                    worker.downAverage.toSpeedValueKB(fragment.sp.getSpeedUnit()).toString(),
                    worker.upAverage.toSpeedValueKB(fragment.sp.getSpeedUnit()).toString(),
                    fragment.ping,
                    fragment.jitter.toString(),
                    fragment.sp.serverId
                )
            }.run {
                // this is the value withContext returned, which is saveSpeed's result, and the
                // popup starts back on the Main dispatcher.
                fragment.startSpeedPopup(this)
            }
        }
    }
}
