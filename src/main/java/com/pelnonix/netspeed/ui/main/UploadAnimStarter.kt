/*
 * Starts the upload phase on the main thread by switching the display to upload speed and then
 * turning on the upload loading animation.
 */
package com.pelnonix.netspeed.ui.main

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadAnimStarter(private val fragment: NetSpeedFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.switchDisplaySpeedUp()
            fragment.loadAnimForUpload(true)
        }
    }
}
