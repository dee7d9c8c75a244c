/*
 * Supplies the default AdUnitResultProcessor through the static
 * AdDisplayComponentsModule.provideDefaultAdUnitResultProcessor, not the Companion. get resolves
 * the AdStorageControllerRegistry provider when it is called and passes the registry to the static
 * helper. The helper rejects a null module result with checkNotNullFromProvides, and nothing is
 * kept between calls.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_ProvideDefaultAdUnitResultProcessorFactory implements Factory<AdUnitResultProcessor> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_ProvideDefaultAdUnitResultProcessorFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdUnitResultProcessor get() {
    return provideDefaultAdUnitResultProcessor(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_ProvideDefaultAdUnitResultProcessorFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_ProvideDefaultAdUnitResultProcessorFactory(adStorageControllerRegistryProvider);
  }

  public static AdUnitResultProcessor provideDefaultAdUnitResultProcessor(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    // This is the only line that reaches the module, so both get and any direct static caller go
    // through the same null check.
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.provideDefaultAdUnitResultProcessor(adStorageControllerRegistry));
  }
}
