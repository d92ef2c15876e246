// Plain stand-in for the JPush push client's JCommonService (cn.jpush.android.service); no push service is reached.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The push client's background service; it offers no binding.
 */
open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
