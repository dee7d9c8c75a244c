/*
 * Builds AdSelectorFactory objects for Dagger from three providers: an ad storage controller
 * registry, an RTB notification handler and an ad adapter registry. create wraps them in a new
 * factory. get reads all three per call and passes them to newInstance, which calls the
 * AdSelectorFactory constructor. AdSelectorRegistryImpl_Factory consumes AdSelectorFactory through
 * a provider.
 */
package com.elvelin.inventory.navidad.core.selection;

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler;
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdSelectorFactory_Factory implements Factory<AdSelectorFactory> {
  // AdSelectorProcessorFactory_Factory also asks for an AdStorageControllerRegistry. Whether both
  // receive one shared object depends on what their providers return.
  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  private final Provider<RtbNotificationHandler> rtbNotificationHandlerProvider;

  private final Provider<AdAdapterRegistry> adAdapterRegistryProvider;

  public AdSelectorFactory_Factory(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider,
      Provider<RtbNotificationHandler> rtbNotificationHandlerProvider,
      Provider<AdAdapterRegistry> adAdapterRegistryProvider) {
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
    this.rtbNotificationHandlerProvider = rtbNotificationHandlerProvider;
    this.adAdapterRegistryProvider = adAdapterRegistryProvider;
  }

  @Override
  public AdSelectorFactory get() {
    // Each get pulls fresh values from the providers, so nothing is captured when the factory is
    // created.
    return newInstance(adStorageControllerRegistryProvider.get(), rtbNotificationHandlerProvider.get(), adAdapterRegistryProvider.get());
  }

  public static AdSelectorFactory_Factory create(
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider,
      Provider<RtbNotificationHandler> rtbNotificationHandlerProvider,
      Provider<AdAdapterRegistry> adAdapterRegistryProvider) {
    return new AdSelectorFactory_Factory(adStorageControllerRegistryProvider, rtbNotificationHandlerProvider, adAdapterRegistryProvider);
  }

  public static AdSelectorFactory newInstance(
      AdStorageControllerRegistry adStorageControllerRegistry,
      RtbNotificationHandler rtbNotificationHandler, AdAdapterRegistry adAdapterRegistry) {
    return new AdSelectorFactory(adStorageControllerRegistry, rtbNotificationHandler, adAdapterRegistry);
  }
}
