// Plain stand-in for the JPush push client's JPushMessageReceiver (cn.jpush.android.service); no push service is reached.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver of push client events; with no push service there are none to handle.
 */
abstract class JPushMessageReceiver : BroadcastReceiver() {
    /**
     * Empty in this stub; JPush's own receiver dispatches each broadcast to its callback methods.
     */
    override fun onReceive(context: Context, intent: Intent) {
    }
}
