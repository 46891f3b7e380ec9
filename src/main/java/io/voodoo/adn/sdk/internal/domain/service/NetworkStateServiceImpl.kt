/*
 * Maps the active network to one of the strings sent with tracking events and bid tokens. Below
 * API 23 it reads the deprecated NetworkInfo; from API 23 on it reads the active network's
 * capabilities. A missing ConnectivityManager, no active network or missing capabilities all give
 * "none".
 */
package io.voodoo.adn.sdk.internal.domain.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import io.voodoo.adn.sdk.internal.core.shared.utils.ApplicationContext

/**
 * Reads the active network from ConnectivityManager at each call (needs ACCESS_NETWORK_STATE).
 */
internal class NetworkStateServiceImpl : NetworkStateService {
    override fun currentConnectionType(): String {
        val connectivityManager = ApplicationContext.get()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return NONE
        // activeNetwork exists from API 23; older devices only have the NetworkInfo API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            val info = connectivityManager.activeNetworkInfo
            @Suppress("DEPRECATION")
            return when {
                // A network that exists but is not connected also counts as "none".
                info == null || !info.isConnected -> NONE
                info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
                info.type == ConnectivityManager.TYPE_MOBILE -> "cellular"
                info.type == ConnectivityManager.TYPE_ETHERNET -> "ethernet"
                else -> "other"
            }
        }
        // With no active network, activeNetwork is null and the capabilities lookup gives null,
        // hence "none".
        val capabilities = connectivityManager
            .getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return NONE
        // The order decides ties: a network that reports both Wi-Fi and cellular transports is
        // "wifi", and one with none of the three, such as a VPN-only transport, is "other".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    private companion object {
        const val NONE = "none"
    }
}
