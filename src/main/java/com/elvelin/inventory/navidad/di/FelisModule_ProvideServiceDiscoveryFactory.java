/*
 * Supplies a ServiceDiscovery object by calling provideServiceDiscovery on a stored FelisModule
 * instance and rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideServiceDiscoveryFactory implements Factory<ServiceDiscovery> {
  private final FelisModule module;

  public FelisModule_ProvideServiceDiscoveryFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public ServiceDiscovery get() {
    return provideServiceDiscovery(module);
  }

  public static FelisModule_ProvideServiceDiscoveryFactory create(FelisModule module) {
    return new FelisModule_ProvideServiceDiscoveryFactory(module);
  }

  /**
   * Each call asks the module again, so whether callers share one instance is decided there; a
   * null return becomes a NullPointerException.
   */
  public static ServiceDiscovery provideServiceDiscovery(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideServiceDiscovery());
  }
}
