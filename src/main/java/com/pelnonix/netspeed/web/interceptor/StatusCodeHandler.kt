/*
 * OkHttp interceptor that passes 2xx replies through and turns any other reply into an
 * IOException.
 */
package com.pelnonix.netspeed.web.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A reply that is not 2xx becomes an IOException carrying the code, which LoadApiWithCatch
 * catches like any other failure.
 */
class StatusCodeHandler : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            val code = response.code
            // Closes the body before throwing, because no caller ever receives this response to
            // close it.
            response.close()
            // For example, a 500 reply gives the message "HTTP 500" followed by the request URL.
            throw IOException("HTTP $code ${chain.request().url}")
        }
        return response
    }
}
