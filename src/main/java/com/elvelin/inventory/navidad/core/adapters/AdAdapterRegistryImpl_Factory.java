/*
 * Supplies AdAdapterRegistryImpl to the dependency graph by holding six providers and resolving
 * all of them on each get, then passing the values to the registry's constructor. The inputs are a
 * set of adapter factories, three separately bound single adapter factories, a filter factory and
 * lifecycle telemetry. Each get builds a new registry, and whether that registry shares its
 * dependencies with other objects depends on how each provider is scoped.
 */
package com.elvelin.inventory.navidad.core.adapters;

import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactory;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class AdAdapterRegistryImpl_Factory implements Factory<AdAdapterRegistryImpl> {
  private final Provider<Set<AdAdapterFactory>> factoriesProvider;

  /**
   * The three single AdAdapterFactory providers share one type, so only their position tells them
   * apart. Swapping arguments in the constructor, create or newInstance would still compile but
   * would wire the wrong factory.
   */
  private final Provider<AdAdapterFactory> defaultFactoryProvider;

  private final Provider<AdAdapterFactory> defaultBiddingFactoryProvider;

  private final Provider<AdAdapterFactory> rtbAdAdapterFactoryProvider;

  private final Provider<AdAdapterFilterFactory> filterFactoryProvider;

  private final Provider<LifecycleTelemetryService> lifecycleTelemetryProvider;

  public AdAdapterRegistryImpl_Factory(Provider<Set<AdAdapterFactory>> factoriesProvider,
      Provider<AdAdapterFactory> defaultFactoryProvider,
      Provider<AdAdapterFactory> defaultBiddingFactoryProvider,
      Provider<AdAdapterFactory> rtbAdAdapterFactoryProvider,
      Provider<AdAdapterFilterFactory> filterFactoryProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    this.factoriesProvider = factoriesProvider;
    this.defaultFactoryProvider = defaultFactoryProvider;
    this.defaultBiddingFactoryProvider = defaultBiddingFactoryProvider;
    this.rtbAdAdapterFactoryProvider = rtbAdAdapterFactoryProvider;
    this.filterFactoryProvider = filterFactoryProvider;
    this.lifecycleTelemetryProvider = lifecycleTelemetryProvider;
  }

  @Override
  public AdAdapterRegistryImpl get() {
    // All six providers are resolved in constructor order every time get runs. If any provider
    // throws, the registry is not built.
    return newInstance(factoriesProvider.get(), defaultFactoryProvider.get(), defaultBiddingFactoryProvider.get(), rtbAdAdapterFactoryProvider.get(), filterFactoryProvider.get(), lifecycleTelemetryProvider.get());
  }

  public static AdAdapterRegistryImpl_Factory create(
      Provider<Set<AdAdapterFactory>> factoriesProvider,
      Provider<AdAdapterFactory> defaultFactoryProvider,
      Provider<AdAdapterFactory> defaultBiddingFactoryProvider,
      Provider<AdAdapterFactory> rtbAdAdapterFactoryProvider,
      Provider<AdAdapterFilterFactory> filterFactoryProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    return new AdAdapterRegistryImpl_Factory(factoriesProvider, defaultFactoryProvider, defaultBiddingFactoryProvider, rtbAdAdapterFactoryProvider, filterFactoryProvider, lifecycleTelemetryProvider);
  }

  /**
   * This static path skips the providers and suits callers that already hold the resolved
   * dependencies. Its argument order must match the registry constructor.
   */
  public static AdAdapterRegistryImpl newInstance(Set<AdAdapterFactory> factories,
      AdAdapterFactory defaultFactory, AdAdapterFactory defaultBiddingFactory,
      AdAdapterFactory rtbAdAdapterFactory, AdAdapterFilterFactory filterFactory,
      LifecycleTelemetryService lifecycleTelemetry) {
    return new AdAdapterRegistryImpl(factories, defaultFactory, defaultBiddingFactory, rtbAdAdapterFactory, filterFactory, lifecycleTelemetry);
  }
}
