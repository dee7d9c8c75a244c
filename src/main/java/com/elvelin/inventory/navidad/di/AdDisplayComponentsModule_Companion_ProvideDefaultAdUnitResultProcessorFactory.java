/*
 * Supplies the default AdUnitResultProcessor from AdDisplayComponentsModule.Companion, built
 * around an AdStorageControllerRegistry. The constructor only stores the registry provider, and
 * get resolves that provider at call time and routes the result through
 * provideDefaultAdUnitResultProcessor. That static method is the single place where the module is
 * called and its result is checked with checkNotNullFromProvides, so a null from the module shows
 * up here as an exception.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_Companion_ProvideDefaultAdUnitResultProcessorFactory implements Factory<AdUnitResultProcessor> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_Companion_ProvideDefaultAdUnitResultProcessorFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdUnitResultProcessor get() {
    // Nothing is cached in this class, so each get repeats both the registry lookup and the module
    // call.
    return provideDefaultAdUnitResultProcessor(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_Companion_ProvideDefaultAdUnitResultProcessorFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_Companion_ProvideDefaultAdUnitResultProcessorFactory(adStorageControllerRegistryProvider);
  }

  public static AdUnitResultProcessor provideDefaultAdUnitResultProcessor(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.Companion.provideDefaultAdUnitResultProcessor(adStorageControllerRegistry));
  }
}
