/*
 * Supplies BannerAdDisplayRegistry objects that depend on an AdStorageControllerRegistry. The
 * constructor and create() only capture the provider. get() resolves the registry when it is
 * called and passes it to newInstance(), which constructs a new BannerAdDisplayRegistry each time.
 */
package com.elvelin.inventory.navidad.ads.banners.core;

import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BannerAdDisplayRegistry_Factory implements Factory<BannerAdDisplayRegistry> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public BannerAdDisplayRegistry_Factory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public BannerAdDisplayRegistry get() {
    // No BannerAdDisplayRegistry is retained by this factory. If two callers must see the same
    // registry, that sharing has to come from a scoped binding or from caching outside this class.
    return newInstance(adStorageControllerRegistryProvider.get());
  }

  public static BannerAdDisplayRegistry_Factory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new BannerAdDisplayRegistry_Factory(adStorageControllerRegistryProvider);
  }

  public static BannerAdDisplayRegistry newInstance(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return new BannerAdDisplayRegistry(adStorageControllerRegistry);
  }
}
