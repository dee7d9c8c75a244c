/*
 * Dagger factory for NetworkingServiceImpl that holds an ExternalNetworkingService provider and
 * builds a new service from that provider's current value on every get().
 */
package com.elvelin.inventory.navidad.o7.services;

import com.elvelin.felis.core.networking.ExternalNetworkingService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkingServiceImpl_Factory implements Factory<NetworkingServiceImpl> {
  private final Provider<ExternalNetworkingService> externalNetworkingServiceProvider;

  public NetworkingServiceImpl_Factory(
      Provider<ExternalNetworkingService> externalNetworkingServiceProvider) {
    this.externalNetworkingServiceProvider = externalNetworkingServiceProvider;
  }

  @Override
  public NetworkingServiceImpl get() {
    return newInstance(externalNetworkingServiceProvider.get());
  }

  /**
   * Unlike the no-argument factories in this package, each create() call builds a new factory
   * bound to the given provider instead of returning a shared one.
   */
  public static NetworkingServiceImpl_Factory create(
      Provider<ExternalNetworkingService> externalNetworkingServiceProvider) {
    return new NetworkingServiceImpl_Factory(externalNetworkingServiceProvider);
  }

  public static NetworkingServiceImpl newInstance(
      ExternalNetworkingService externalNetworkingService) {
    return new NetworkingServiceImpl(externalNetworkingService);
  }
}
