/*
 * Supplies the banner AdDisplayRegistry through the static
 * AdDisplayComponentsModule.providesBannerAdDisplayRegistry, with an AdStorageControllerRegistry
 * taken from a stored provider. get reads the provider on every call and forwards the result to
 * the static helper. The helper checks the module's return value with checkNotNullFromProvides, so
 * a null registry throws instead of being handed out.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_ProvidesBannerAdDisplayRegistryFactory implements Factory<AdDisplayRegistry> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_ProvidesBannerAdDisplayRegistryFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdDisplayRegistry get() {
    return providesBannerAdDisplayRegistry(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_ProvidesBannerAdDisplayRegistryFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_ProvidesBannerAdDisplayRegistryFactory(adStorageControllerRegistryProvider);
  }

  public static AdDisplayRegistry providesBannerAdDisplayRegistry(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    // The static form lets callers that already hold a registry skip the provider and still get
    // the null check.
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.providesBannerAdDisplayRegistry(adStorageControllerRegistry));
  }
}
