/*
 * Supplies a BannerAdUnitResultProcessor by delegating to AdDisplayComponentsModule.Companion with
 * an AdStorageControllerRegistry. Each get asks the registry provider for an instance and hands it
 * to the static helper, which static callers can also use directly without a provider. The helper
 * passes the module's return value through checkNotNullFromProvides, so a null processor fails at
 * once with an exception and never reaches an injection site.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_Companion_ProvideBannerAdUnitResultProcessorFactory implements Factory<BannerAdUnitResultProcessor> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_Companion_ProvideBannerAdUnitResultProcessorFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public BannerAdUnitResultProcessor get() {
    // This class keeps no built processor, so every get calls the registry provider and the module
    // method again.
    return provideBannerAdUnitResultProcessor(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_Companion_ProvideBannerAdUnitResultProcessorFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_Companion_ProvideBannerAdUnitResultProcessorFactory(adStorageControllerRegistryProvider);
  }

  public static BannerAdUnitResultProcessor provideBannerAdUnitResultProcessor(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.Companion.provideBannerAdUnitResultProcessor(adStorageControllerRegistry));
  }
}
