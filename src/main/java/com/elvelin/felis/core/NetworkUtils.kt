package com.elvelin.felis.core

import com.elvelin.felis.core.networking.CommonQueryParamsProvider
import com.elvelin.felis.core.networking.ExternalNetworkingService
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery
import okhttp3.OkHttpClient

/**
 * Holds required dependencies in terms of networking
 */
interface NetworkUtils {
    /**
     * Instance of [ServiceDiscovery]
     */
    val serviceDiscovery: ServiceDiscovery

    /**
     * Instance of [CommonQueryParamsProvider]
     */
    val commonQueryParamsProvider: CommonQueryParamsProvider

    /**
     * Instance of [ConnectivityObserver]
     */
    val connectivityObserver: ConnectivityObserver

    /**
     * Instance of [ExternalNetworkingService]
     */
    val externalNetworkingService: ExternalNetworkingService

    /**
     * Instance of [OkHttpClient]
     */
    val okHttpClient: OkHttpClient
}
