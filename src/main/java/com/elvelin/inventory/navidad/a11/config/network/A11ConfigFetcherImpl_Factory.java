/*
 * Builds A11ConfigFetcherImpl objects for Dagger's object graph from three providers: a networking
 * service, environment info and service discovery. The factory keeps the providers, and get()
 * pulls one value from each at call time. get() hands these to the static newInstance, the only
 * place here that calls the fetcher constructor. create wires the providers up once.
 */
package com.elvelin.inventory.navidad.a11.config.network;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery;
import com.elvelin.inventory.navidad.o7.services.NetworkingService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11ConfigFetcherImpl_Factory implements Factory<A11ConfigFetcherImpl> {
  private final Provider<NetworkingService> networkingProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<ServiceDiscovery> serviceDiscoveryProvider;

  public A11ConfigFetcherImpl_Factory(Provider<NetworkingService> networkingProvider,
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<ServiceDiscovery> serviceDiscoveryProvider) {
    this.networkingProvider = networkingProvider;
    this.environmentInfoProvider = environmentInfoProvider;
    this.serviceDiscoveryProvider = serviceDiscoveryProvider;
  }

  @Override
  public A11ConfigFetcherImpl get() {
    // Each call resolves all three providers again and builds a new fetcher. Whether the
    // dependencies are shared between fetchers depends on how those providers are bound, not on
    // this factory.
    return newInstance(networkingProvider.get(), environmentInfoProvider.get(), serviceDiscoveryProvider.get());
  }

  public static A11ConfigFetcherImpl_Factory create(Provider<NetworkingService> networkingProvider,
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<ServiceDiscovery> serviceDiscoveryProvider) {
    return new A11ConfigFetcherImpl_Factory(networkingProvider, environmentInfoProvider, serviceDiscoveryProvider);
  }

  public static A11ConfigFetcherImpl newInstance(NetworkingService networking,
      EnvironmentInfo environmentInfo, ServiceDiscovery serviceDiscovery) {
    return new A11ConfigFetcherImpl(networking, environmentInfo, serviceDiscovery);
  }
}
