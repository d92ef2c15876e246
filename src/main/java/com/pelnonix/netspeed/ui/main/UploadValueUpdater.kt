/*
 * Shows a finished upload result on the main thread. It stops the upload loading animation, writes
 * the formatted speed into the plain and colored labels, then shows the value text and hides the
 * image next to it.
 */
package com.pelnonix.netspeed.ui.main

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.extension.invisible
import com.pelnonix.netspeed.core.extension.show
import com.pelnonix.netspeed.core.extension.showShortValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadValueUpdater(private val fragment: NetSpeedFragment) : ((Float) -> Unit) {
    override fun invoke(speed: Float) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.loadAnimForUpload(false)
            // Both labels receive the same text, and sp.getSpeedUnit() is read separately for
            // each.
            fragment.view!!.findViewById<TextView>(R.id.tv_upload_value).text = speed.showShortValue(
                fragment.sp.getSpeedUnit()
            )
            fragment.view!!.findViewById<TextView>(R.id.tv_color_upload_value).text = speed.showShortValue(
                fragment.sp.getSpeedUnit()
            )
            // Each view!! throws if the fragment's view is gone by the time this coroutine runs.
            fragment.view!!.findViewById<TextView>(R.id.tv_upload_value).show()
            fragment.view!!.findViewById<ImageView>(R.id.iv_upload_value)
                .invisible()
        }
    }
}
