/*
 * Shows a finished download result on the main thread. It turns off the download loading
 * animation, writes the formatted speed into two text views, then shows the value text and hides
 * the image beside it.
 */
package com.pelnonix.netspeed.ui.main

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.invisible
import com.pelnonix.netspeed.core.extension.showShortValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.widget.ImageView

class DownloadValueUpdater(private val fragment: NetSpeedFragment) : ((Float) -> Unit) {
    override fun invoke(speed: Float) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.loadAnimForDownload(false)
            // Both labels get the same string, formatted in the speed unit read from the
            // fragment's sp each time.
            fragment.view!!.findViewById<TextView>(R.id.tv_download_value).text = speed.showShortValue(
                fragment.sp.getSpeedUnit()
            )
            fragment.view!!.findViewById<TextView>(R.id.tv_color_download_value).text = speed.showShortValue(
                fragment.sp.getSpeedUnit()
            )
            // Shows the value only after both texts are set, so the label never appears with stale
            // text.
            fragment.view!!.findViewById<TextView>(R.id.tv_download_value).show()
            fragment.view!!.findViewById<ImageView>(R.id.iv_download_value)
                .invisible()
        }
    }
}
