package com.elvelin.felis.core.networking.connectivity

interface ConnectivityObserver {

    /**
     * Both callbacks default to no-ops, so a listener overrides only the events it cares about.
     */
    interface OnNetworkAvailableListener {
        fun onNetworkAvailable() {}
        fun onNetworkLost() {}
    }

    /**
     * Null when the network is not validated; otherwise Wifi or Cellular.
     */
    val networkType: NetworkType?

    /**
     * Return true if the current network is available.
     *
     * @return true if the network is available.
     */
    val isNetworkAvailable: Boolean

    /**
     * Returns true if the current network is validated.
     * @return true if the network is validated.
     */
    val isNetworkValidated: Boolean

    /**
     * Returns true if the current network is a VPN.
     * @return true if the network is a VPN.
     */
    val isVpnInUse: Boolean

    /**
     * Returns true if the current network is using a Proxy.
     *
     * @return true if the network is using a Proxy.
     */
    val isProxyInUse: Boolean

    /**
     * Register a [ConnectivityObserver.OnNetworkAvailableListener] which will be
     * notified of the network status changes.
     *
     * @param listener The listener to be added.
     */
    fun addListener(listener: OnNetworkAvailableListener)

    /**
     * Unregister a [ConnectivityObserver.OnNetworkAvailableListener].
     *
     * @param listener The listener to be removed.
     */
    fun removeListener(listener: OnNetworkAvailableListener)

    /**
     * Every non-Wifi validated network is reported as Cellular.
     */
    enum class NetworkType {
        Wifi,
        Cellular
    }
}
