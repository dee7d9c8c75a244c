/*
 * Supplies an ExternalNetworkingService by calling provideExternalNetworkService on a stored
 * FelisModule instance and rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.networking.ExternalNetworkingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideExternalNetworkServiceFactory implements Factory<ExternalNetworkingService> {
  private final FelisModule module;

  public FelisModule_ProvideExternalNetworkServiceFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public ExternalNetworkingService get() {
    return provideExternalNetworkService(module);
  }

  public static FelisModule_ProvideExternalNetworkServiceFactory create(FelisModule module) {
    return new FelisModule_ProvideExternalNetworkServiceFactory(module);
  }

  /**
   * The method name says Network while the returned type says Networking; both are kept as they
   * stand. Each call asks the module again, and a null return becomes a NullPointerException.
   */
  public static ExternalNetworkingService provideExternalNetworkService(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideExternalNetworkService());
  }
}
