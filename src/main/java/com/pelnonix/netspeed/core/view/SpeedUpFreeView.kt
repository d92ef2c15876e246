/*
 * Shows a full-width speed-up banner whose button image and tap result depend on a connection flag
 * that the host pushes in through setNetConnected. A tap runs onClickAction only while that flag
 * is true; otherwise it shows a long toast asking the user to connect to Wi-Fi.
 */
package com.pelnonix.netspeed.core.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.core.extension.convertToDp
import com.pelnonix.netspeed.core.extension.getLayoutInflater
import com.pelnonix.netspeed.core.extension.getPhoneWidth
import com.pelnonix.netspeed.core.extension.makeLongToast
import com.pelnonix.netspeed.core.extension.setOnSingleClickListener

/**
 * 说明: 网络加速
 */
class SpeedUpFreeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts false, so taps act as disconnected until setNetConnected(true) is called. The init
     * block does not set the button image.
     */
    private var isNetConnected = false

    var onClickAction: (() -> Unit)? = null

    fun setNetConnected(isConnected: Boolean = false) {
        this.isNetConnected = isConnected
        syncSpeedUpFreeBtn()
    }

    /**
     * The context must be an Activity, or the cast throws during construction.
     */
    init {
        context.getLayoutInflater().inflate(R.layout.view_speed_up_free, this, true)

        // 宽度减去间距
        val phoneWidth = (context as Activity).getPhoneWidth() - context.convertToDp(24)

        // Keeps an 82:351 height-to-width ratio using integer division; for example, a 1056 px
        // width gives a 246 px height.
        findViewById<View>(R.id.view_root).apply {
            val params = layoutParams
            params.width = phoneWidth
            params.height = phoneWidth * 82 / 351
            layoutParams = params
        }
        // 点击事件
        findViewById<ImageView>(R.id.free_up_btn).setOnSingleClickListener {
            // The flag is read at tap time, so the latest setNetConnected value decides the
            // outcome.
            if (isNetConnected) {
                onClickAction?.invoke()
            } else {
                context.makeLongToast(R.string.please_connect_wifi)
            }
        }
    }

    private fun syncSpeedUpFreeBtn() {
        if (isNetConnected) {
            findViewById<ImageView>(R.id.free_up_btn).setImageResource(R.mipmap.ic_wifi_up_able)
        } else {
            findViewById<ImageView>(R.id.free_up_btn).setImageResource(R.mipmap.ic_wifi_up_unable)
        }
    }
}
