package com.elvelin.felis.core

import com.elvelin.felis.core.networking.CommonQueryParamsProvider
import com.elvelin.felis.core.networking.ExternalNetworkingService
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * Holds required dependencies in terms of networking
 */
class NetworkUtilsImpl @Inject constructor(
    /**
     * Instance of [ServiceDiscovery]
     */
    override val serviceDiscovery: ServiceDiscovery,

    /**
     * Instance of [CommonQueryParamsProvider]
     */
    override val commonQueryParamsProvider: CommonQueryParamsProvider,

    /**
     * Instance of [ConnectivityObserver]
     */
    override val connectivityObserver: ConnectivityObserver,

    /**
     * Instance of [ExternalNetworkingService]
     */
    override val externalNetworkingService: ExternalNetworkingService,

    /**
     * Instance of [OkHttpClient]
     */
    override val okHttpClient: OkHttpClient
): NetworkUtils
