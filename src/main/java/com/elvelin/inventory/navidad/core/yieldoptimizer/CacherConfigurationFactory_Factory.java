/*
 * Supplies CacherConfigurationFactory objects to Dagger. get takes a PriceDiscoveryStateStore from
 * the held provider at call time and passes it to the constructor, so every get builds a new
 * CacherConfigurationFactory.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer;

import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacherConfigurationFactory_Factory implements Factory<CacherConfigurationFactory> {
  private final Provider<PriceDiscoveryStateStore> stateStoreProvider;

  public CacherConfigurationFactory_Factory(
      Provider<PriceDiscoveryStateStore> stateStoreProvider) {
    this.stateStoreProvider = stateStoreProvider;
  }

  @Override
  public CacherConfigurationFactory get() {
    // This class caches nothing, so whether the same store is reused depends only on
    // stateStoreProvider.
    return newInstance(stateStoreProvider.get());
  }

  public static CacherConfigurationFactory_Factory create(
      Provider<PriceDiscoveryStateStore> stateStoreProvider) {
    return new CacherConfigurationFactory_Factory(stateStoreProvider);
  }

  public static CacherConfigurationFactory newInstance(PriceDiscoveryStateStore stateStore) {
    return new CacherConfigurationFactory(stateStore);
  }
}
