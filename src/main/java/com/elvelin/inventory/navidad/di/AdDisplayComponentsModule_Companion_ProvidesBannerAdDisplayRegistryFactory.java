/*
 * Supplies the banner AdDisplayRegistry that
 * AdDisplayComponentsModule.Companion.providesBannerAdDisplayRegistry produces from an
 * AdStorageControllerRegistry. On each call, get resolves the registry provider and passes the
 * result to the static helper. The helper rejects a null module result through
 * checkNotNullFromProvides, and it holds no instance between calls.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayComponentsModule_Companion_ProvidesBannerAdDisplayRegistryFactory implements Factory<AdDisplayRegistry> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdDisplayComponentsModule_Companion_ProvidesBannerAdDisplayRegistryFactory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdDisplayRegistry get() {
    return providesBannerAdDisplayRegistry(adStorageControllerRegistryProvider.get());
  }

  public static AdDisplayComponentsModule_Companion_ProvidesBannerAdDisplayRegistryFactory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdDisplayComponentsModule_Companion_ProvidesBannerAdDisplayRegistryFactory(adStorageControllerRegistryProvider);
  }

  /**
   * Can be called without a factory instance when the registry is already at hand, and it still
   * applies the same null check.
   */
  public static AdDisplayRegistry providesBannerAdDisplayRegistry(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return Preconditions.checkNotNullFromProvides(AdDisplayComponentsModule.Companion.providesBannerAdDisplayRegistry(adStorageControllerRegistry));
  }
}
