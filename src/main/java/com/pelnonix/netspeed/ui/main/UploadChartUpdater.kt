/*
 * Feeds each upload speed sample to the upload chart on the main thread by handing chart_upload
 * and the value to refreshSpeedViewWithChart.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.view.CustomLineChart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadChartUpdater(private val fragment: NetSpeedFragment) : ((Float) -> Unit) {
    override fun invoke(speed: Float) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // The !! means the fragment's view must still exist when this coroutine runs, or it
            // throws.
            val chartUpload = fragment.view!!.findViewById<CustomLineChart>(R.id.chart_upload)
            fragment.refreshSpeedViewWithChart(chartUpload, speed)
        }
    }
}
