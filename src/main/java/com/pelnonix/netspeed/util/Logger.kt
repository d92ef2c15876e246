/*
 * Thin wrappers over android.util.Log at debug, error, info and verbose levels. The tests read
 * WebLogger's lines through ShadowLog.
 */
package com.pelnonix.netspeed.util

import android.util.Log

/**
 * 日志
 */
object Logger {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
