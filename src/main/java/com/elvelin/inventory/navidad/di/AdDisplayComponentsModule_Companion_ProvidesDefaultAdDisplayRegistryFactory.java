/*
 * Supplies the default AdDisplayRegistry built by
 * AdDisplayComponentsModule.Companion.providesDefaultAdDisplayRegistry from an
 * AdStorageControllerRegistry. The registry provider is stored at construction and only read
 * inside get, which forwards the result to the static helper. The helper wraps the module call in
 * checkNotNullFromProvides, so a null registry throws here.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_Companion_ProvidesDefaultAdDisplayRegistryFactory implements Factory<AdDisplayRegistry> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_Companion_ProvidesDefaultAdDisplayRegistryFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdDisplayRegistry get() {
    // A new registry lookup and a new module call happen on every get, because this class stores
    // no result.
    return providesDefaultAdDisplayRegistry(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_Companion_ProvidesDefaultAdDisplayRegistryFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_Companion_ProvidesDefaultAdDisplayRegistryFactory(adStorageControllerRegistryProvider);
  }

  public static AdDisplayRegistry providesDefaultAdDisplayRegistry(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.Companion.providesDefaultAdDisplayRegistry(adStorageControllerRegistry));
  }
}
