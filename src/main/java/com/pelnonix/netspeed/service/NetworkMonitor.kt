/*
 * Tracks the device's default network and exposes two LiveData values for the UI: a NetworkStatus
 * and the current Wi-Fi connection info. Both are computed synchronously when the object is
 * constructed. update() recomputes them together on every callback for the default network. The
 * callback runs on the main looper, so update() can assign LiveData.value directly.
 */
package com.pelnonix.netspeed.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pelnonix.netspeed.App
import com.pelnonix.netspeed.core.constant.NetworkStatus

/**
 * Follows the default network. Both values are read once when this is made and again on every
 * default-network callback, which arrives on the main thread.
 */
class NetworkMonitor(private val app: App, private val sp: SharedPrefService) {

    private val connectivityManager =
        app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager =
        app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Declared after both managers because property initializers run in order. Above them it would
     * read a manager that does not exist yet.
     */
    val networkStatus = MutableLiveData(readNetworkStatus())

    private val wifiInfoData = MutableLiveData(readWifiInfo())
    // Null whenever the default network is not a connected Wi-Fi network.
    val wifiInfo: LiveData<WifiInfo?> = wifiInfoData

    /**
     * Must be declared before init registers it, for the same ordering reason.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            update()
        }

        override fun onLost(network: Network) {
            update()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            update()
        }
    }

    init {
        // A main-looper Handler delivers the callbacks on the main thread, which LiveData.value
        // requires.
        connectivityManager.registerDefaultNetworkCallback(networkCallback, Handler(Looper.getMainLooper()))
    }

    /**
     * The status is set first and the Wi-Fi info second, so observers of each see the new values
     * in that order.
     */
    private fun update() {
        networkStatus.value = readNetworkStatus()
        wifiInfoData.value = readWifiInfo()
    }

    /**
     * Wi-Fi whose connection the system has not validated counts as Wi-Fi without data.
     */
    private fun readNetworkStatus(): NetworkStatus {
        val network = connectivityManager.activeNetwork
        // A missing network and a network that is not connected both count as NOT_CONNECTED.
        if (network == null || connectivityManager.getNetworkInfo(network)?.isConnected != true) {
            return NetworkStatus.NOT_CONNECTED
        }
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // Wi-Fi without VALIDATED gives CONNECTED_WIFI_NO_DATA. Mobile data without it, Wi-Fi with
        // it, or null capabilities give CONNECTED.
        return if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            NetworkStatus.CONNECTED_WIFI_NO_DATA
        } else {
            NetworkStatus.CONNECTED
        }
    }

    private fun readWifiInfo(): WifiInfo? {
        val network = connectivityManager.activeNetwork ?: return null
        if (connectivityManager.getNetworkInfo(network)?.isConnected != true) return null
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return null
        return if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            // Reached only for a connected Wi-Fi network. Any other network, or missing
            // capabilities, gives null.
            wifiManager.connectionInfo
        } else {
            null
        }
    }
}
