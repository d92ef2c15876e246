/*
 * OkHttp interceptor that logs the method and URL before sending, then the status, message, URL
 * and elapsed milliseconds once the reply arrives. Tests find requests by the tag WebLogger and
 * the URL at the end of the line. If proceed throws, only the first line is logged.
 */
package com.pelnonix.netspeed.web.interceptor

import com.pelnonix.netspeed.App
import com.pelnonix.netspeed.util.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its reply (status code and time taken) through Logger.
 */
class WebLogger(private val app: App) : Interceptor {

    companion object {
        private const val TAG = "WebLogger"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d(TAG, "--> ${request.method} ${request.url}")
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        // For example, 250,000,000 ns gives 250 ms, and the integer division drops any remainder.
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        // response.request is the request that produced this reply, which may differ from the one
        // logged above.
        Logger.d(TAG, "<-- ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
        return response
    }
}
