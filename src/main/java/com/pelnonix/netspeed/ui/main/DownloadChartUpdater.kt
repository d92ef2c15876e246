/*
 * Feeds each download speed sample to the download chart by passing chart_download and the value
 * to the fragment's refreshSpeedViewWithChart.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.view.CustomLineChart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadChartUpdater(private val fragment: NetSpeedFragment) : ((Float) -> Unit) {
    override fun invoke(speed: Float) {
        // The main dispatcher lets callers invoke this from any thread, because view changes must
        // happen on the main thread.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            val chartDownload = fragment.view!!.findViewById<CustomLineChart>(R.id.chart_download)
            fragment.refreshSpeedViewWithChart(chartDownload, speed)
        }
    }
}
