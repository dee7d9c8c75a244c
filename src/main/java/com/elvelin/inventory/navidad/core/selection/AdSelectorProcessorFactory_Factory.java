/*
 * Builds AdSelectorProcessorFactory objects for Dagger from a single ad storage controller
 * registry provider. get resolves the registry on each call and passes it to newInstance, which
 * calls the constructor, so each get returns a new processor factory.
 */
package com.elvelin.inventory.navidad.core.selection;

import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdSelectorProcessorFactory_Factory implements Factory<AdSelectorProcessorFactory> {
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  public AdSelectorProcessorFactory_Factory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
  }

  @Override
  public AdSelectorProcessorFactory get() {
    return newInstance(adStorageControllerRegistryProvider.get());
  }

  public static AdSelectorProcessorFactory_Factory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider) {
    return new AdSelectorProcessorFactory_Factory(adStorageControllerRegistryProvider);
  }

  // newInstance skips the provider and builds from a registry the caller already has.
  public static AdSelectorProcessorFactory newInstance(
      AdStorageControllerRegistry adStorageControllerRegistry) {
    return new AdSelectorProcessorFactory(adStorageControllerRegistry);
  }
}
