/*
 * Supplies the default AdDisplayRegistry through the static
 * AdDisplayComponentsModule.providesDefaultAdDisplayRegistry, with an AdStorageControllerRegistry
 * taken from a stored provider. get resolves the provider per call and hands the registry to the
 * static helper. The helper passes the module's return value through checkNotNullFromProvides, so
 * a null registry fails here with an exception.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_ProvidesDefaultAdDisplayRegistryFactory implements Factory<AdDisplayRegistry> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_ProvidesDefaultAdDisplayRegistryFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdDisplayRegistry get() {
    // No result is stored, so each get repeats the provider lookup and the module call.
    return providesDefaultAdDisplayRegistry(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_ProvidesDefaultAdDisplayRegistryFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_ProvidesDefaultAdDisplayRegistryFactory(adStorageControllerRegistryProvider);
  }

  public static AdDisplayRegistry providesDefaultAdDisplayRegistry(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.providesDefaultAdDisplayRegistry(adStorageControllerRegistry));
  }
}
