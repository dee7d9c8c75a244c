/*
 * Supplies a BannerAdUnitResultProcessor by calling the static
 * AdDisplayComponentsModule.provideBannerAdUnitResultProcessor directly, not through its
 * Companion, with an AdStorageControllerRegistry. get fetches the registry from its provider on
 * each call and defers to the static helper. The helper wraps the module's result in
 * checkNotNullFromProvides, so a null processor throws. The class holds only the provider, so
 * every get calls the module anew.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_ProvideBannerAdUnitResultProcessorFactory implements Factory<BannerAdUnitResultProcessor> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_ProvideBannerAdUnitResultProcessorFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public BannerAdUnitResultProcessor get() {
    return provideBannerAdUnitResultProcessor(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_ProvideBannerAdUnitResultProcessorFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_ProvideBannerAdUnitResultProcessorFactory(adStorageControllerRegistryProvider);
  }

  public static BannerAdUnitResultProcessor provideBannerAdUnitResultProcessor(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.provideBannerAdUnitResultProcessor(adStorageControllerRegistry));
  }
}
