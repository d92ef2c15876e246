/*
 * OkHttp interceptor that adds five headers from SharedPrefService to every request. The values
 * are read on every call, so a changed token applies from the next request on.
 */
package com.pelnonix.netspeed.web.interceptor

import com.pelnonix.netspeed.service.SharedPrefService
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the headers by which the server knows the caller: the token itself, and the identity, the
 * Base64 JSON with the token that SharedPrefService.toString() builds.
 */
class HeadInterceptor(private val sp: SharedPrefService) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value with the same name instead of adding a second one.
        val request = chain.request().newBuilder()
            .header("token", sp.token)
            .header("identity", sp.toString())
            .header("deviceid", sp.deviceId)
            .header("channel", sp.channel)
            .header("version", sp.versionName)
            .build()
        return chain.proceed(request)
    }
}
