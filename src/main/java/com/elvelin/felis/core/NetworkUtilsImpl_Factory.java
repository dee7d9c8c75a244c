package com.elvelin.felis.core;

import com.elvelin.felis.core.networking.CommonQueryParamsProvider;
import com.elvelin.felis.core.networking.ExternalNetworkingService;
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkUtilsImpl_Factory implements Factory<NetworkUtilsImpl> {
  private final Provider<ServiceDiscovery> serviceDiscoveryProvider;

  private final Provider<CommonQueryParamsProvider> commonQueryParamsProviderProvider;

  private final Provider<ConnectivityObserver> connectivityObserverProvider;

  private final Provider<ExternalNetworkingService> externalNetworkingServiceProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkUtilsImpl_Factory(Provider<ServiceDiscovery> serviceDiscoveryProvider,
      Provider<CommonQueryParamsProvider> commonQueryParamsProviderProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider,
      Provider<ExternalNetworkingService> externalNetworkingServiceProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.serviceDiscoveryProvider = serviceDiscoveryProvider;
    this.commonQueryParamsProviderProvider = commonQueryParamsProviderProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
    this.externalNetworkingServiceProvider = externalNetworkingServiceProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public NetworkUtilsImpl get() {
    return newInstance(serviceDiscoveryProvider.get(), commonQueryParamsProviderProvider.get(), connectivityObserverProvider.get(), externalNetworkingServiceProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkUtilsImpl_Factory create(Provider<ServiceDiscovery> serviceDiscoveryProvider,
      Provider<CommonQueryParamsProvider> commonQueryParamsProviderProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider,
      Provider<ExternalNetworkingService> externalNetworkingServiceProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkUtilsImpl_Factory(serviceDiscoveryProvider, commonQueryParamsProviderProvider, connectivityObserverProvider, externalNetworkingServiceProvider, okHttpClientProvider);
  }

  public static NetworkUtilsImpl newInstance(ServiceDiscovery serviceDiscovery,
      CommonQueryParamsProvider commonQueryParamsProvider,
      ConnectivityObserver connectivityObserver,
      ExternalNetworkingService externalNetworkingService, OkHttpClient okHttpClient) {
    return new NetworkUtilsImpl(serviceDiscovery, commonQueryParamsProvider, connectivityObserver, externalNetworkingService, okHttpClient);
  }
}
