/*
 * Logs each broadcast the push SDK delivers, with every extra in its bundle rendered as text;
 * onReceive only logs, and any exception while formatting is printed and swallowed so the receiver
 * never throws.
 */
package com.pelnonix.netspeed.util.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnonix.netspeed.util.Logger
import org.json.JSONException
import org.json.JSONObject

class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent.extras
            // Intents without extras are ignored, so nothing is logged for them.
            if (null != bundle) {
                val intentAction = intent.action
                Logger.d(TAG, "[MyReceiver] onReceive - " + intentAction + ", extras: " + printBundle(bundle))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "MyReceiver"
    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            // Each trimIndent block yields a newline followed by the key line, because the leading
            // blank line survives as an empty line, so every entry starts on its own line.
            sb.append(
                when (key) {
                    "cn.jpush.android.NOTIFICATION_ID" ->
                        """
                        
                        key:$key, value:${bundle.getInt(key)}
                        """.trimIndent()
                    "cn.jpush.android.CONNECTION_CHANGE" ->
                        """
                        
                        key:$key, value:${bundle.getBoolean(key)}
                        """.trimIndent()
                    "cn.jpush.android.EXTRA" -> {
                        // A missing or empty extra string logs a notice and continues the outer
                        // loop, so this key adds nothing.
                        if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                            Logger.i(TAG, "This message has no Extra data")
                            continue
                        }

                        try {
                            // Each top-level JSON key becomes its own entry, e.g. {"a":1} appends
                            // "key:cn.jpush.android.EXTRA, value: [a - 1]" on a new line;
                            // malformed JSON throws here, before anything is appended.
                            val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                            val it = json.keys()

                            while (it.hasNext()) {
                                val myKey = it.next()
                                sb.append("\nkey:" + key + ", value: [" +
                                        myKey + " - " + json.optString(myKey) + "]")
                            }
                        } catch (e: JSONException) {
                            Logger.e(TAG, "Get message extra JSON error!")
                        }
                        // Skips the outer append, since these entries were already appended
                        // directly.
                        continue

                    }
                    else ->
                        """
                        
                        key:$key, value:${bundle.get(key)}
                        """.trimIndent()
                }
            )
        }
        return sb.toString()
    }
}
