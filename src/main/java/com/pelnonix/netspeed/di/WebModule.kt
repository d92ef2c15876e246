/*
 * Builds the networking objects for dependency injection. One Moshi instance feeds a shared
 * converter factory, and that factory plus the singleton OkHttpClient configure two tagged
 * Retrofit instances, both using the same base URL string. The untagged OkHttpClient runs the
 * header, logging and status-code interceptors, while the binding keyed by a Long argument gives
 * plain clients without them.
 */
package com.pelnonix.netspeed.di

import com.squareup.moshi.Moshi
import com.pelnonix.netspeed.App
import com.pelnonix.netspeed.R
import com.pelnonix.netspeed.data.typeconverters.BooleanAdapters
import com.pelnonix.netspeed.data.typeconverters.DateAdapters
import com.pelnonix.netspeed.service.NetworkMonitor
import com.pelnonix.netspeed.service.SharedPrefService
import com.pelnonix.netspeed.web.SpeedApi
import com.pelnonix.netspeed.web.UserApi
import com.pelnonix.netspeed.web.interceptor.HeadInterceptor
import com.pelnonix.netspeed.web.interceptor.StatusCodeHandler
import com.pelnonix.netspeed.web.interceptor.WebLogger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.multiton
import org.kodein.di.generic.singleton
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

val webModule = Kodein.Module("webModule") {
    bind<Moshi>() with singleton {
        // Adapters added here are consulted before Moshi's built-in ones, so BooleanAdapters and
        // DateAdapters decide how their types are read and written in every Retrofit body.
        Moshi.Builder()
            .add(BooleanAdapters())
            .add(DateAdapters())
            .build()
    }

    bind<Converter.Factory>() with singleton {
        MoshiConverterFactory.create(instance<Moshi>())
    }

    bind<OkHttpClient>() with singleton {
        // OkHttp runs application interceptors in the order they are added, so a request passes
        // HeadInterceptor, then WebLogger, then StatusCodeHandler, and the response returns in
        // reverse order.
        OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(HeadInterceptor(instance<SharedPrefService>()))
            .addInterceptor(WebLogger(instance<App>()))
            .addInterceptor(StatusCodeHandler())
            .retryOnConnectionFailure(true)
            .build()
    }
    // Client whose timeouts (in seconds) are given by the caller
    bind<OkHttpClient>() with multiton { connectTimeout: Long ->
        OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(connectTimeout, TimeUnit.SECONDS)
            .build()
    }
    bind<Retrofit>(tag = "RepoApi") with singleton {
        Retrofit.Builder()
            .baseUrl(instance<App>().getString(R.string.api_base_url))
            .addConverterFactory(instance<Converter.Factory>())
            .client(instance<OkHttpClient>())
            .build()
    }
    // Kodein creates a singleton on first retrieval and reuses it afterwards, so every consumer
    // shares one NetworkMonitor.
    bind<NetworkMonitor>() with singleton { NetworkMonitor(instance<App>(),instance<SharedPrefService>()) }

    bind<Retrofit>(tag = "SpeedApi") with singleton {
        Retrofit.Builder()
            .baseUrl(instance<App>().getString(R.string.api_base_url))
            .addConverterFactory(instance<Converter.Factory>())
            .client(instance<OkHttpClient>())
            .build()
    }

    // UserApi and SpeedApi share one Retrofit, so both use the same client, converter and base
    // URL.
    bind<UserApi>() with singleton { instance<Retrofit>("SpeedApi").create(UserApi::class.java) }
    bind<SpeedApi>() with singleton { instance<Retrofit>("SpeedApi").create(SpeedApi::class.java) }
}
