/*
 * Supplies EagerAdapterInitService to the dependency graph. Each get resolves six providers (an
 * Android Context, AppServices, a set of adapter factories and three single adapter factories) and
 * passes them in that order to the service's constructor. It takes the same four adapter factory
 * inputs as AdAdapterRegistryImpl_Factory, but it has Context and AppServices where that factory
 * has the filter factory and telemetry.
 */
package com.elvelin.inventory.navidad.core.adapters.init;

import android.content.Context;

import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class EagerAdapterInitService_Factory implements Factory<EagerAdapterInitService> {
  private final Provider<Context> contextProvider;

  private final Provider<AppServices> appServicesProvider;

  private final Provider<Set<AdAdapterFactory>> factoriesProvider;

  private final Provider<AdAdapterFactory> defaultFactoryProvider;

  /**
   * defaultFactory, defaultBiddingFactory and rtbAdAdapterFactory share one type, so only their
   * position keeps them apart in the constructor, in create and in newInstance.
   */
  private final Provider<AdAdapterFactory> defaultBiddingFactoryProvider;

  private final Provider<AdAdapterFactory> rtbAdAdapterFactoryProvider;

  public EagerAdapterInitService_Factory(Provider<Context> contextProvider,
      Provider<AppServices> appServicesProvider,
      Provider<Set<AdAdapterFactory>> factoriesProvider,
      Provider<AdAdapterFactory> defaultFactoryProvider,
      Provider<AdAdapterFactory> defaultBiddingFactoryProvider,
      Provider<AdAdapterFactory> rtbAdAdapterFactoryProvider) {
    this.contextProvider = contextProvider;
    this.appServicesProvider = appServicesProvider;
    this.factoriesProvider = factoriesProvider;
    this.defaultFactoryProvider = defaultFactoryProvider;
    this.defaultBiddingFactoryProvider = defaultBiddingFactoryProvider;
    this.rtbAdAdapterFactoryProvider = rtbAdAdapterFactoryProvider;
  }

  @Override
  public EagerAdapterInitService get() {
    // Each call builds a new service, and all six providers are queried again.
    return newInstance(contextProvider.get(), appServicesProvider.get(), factoriesProvider.get(), defaultFactoryProvider.get(), defaultBiddingFactoryProvider.get(), rtbAdAdapterFactoryProvider.get());
  }

  public static EagerAdapterInitService_Factory create(Provider<Context> contextProvider,
      Provider<AppServices> appServicesProvider,
      Provider<Set<AdAdapterFactory>> factoriesProvider,
      Provider<AdAdapterFactory> defaultFactoryProvider,
      Provider<AdAdapterFactory> defaultBiddingFactoryProvider,
      Provider<AdAdapterFactory> rtbAdAdapterFactoryProvider) {
    return new EagerAdapterInitService_Factory(contextProvider, appServicesProvider, factoriesProvider, defaultFactoryProvider, defaultBiddingFactoryProvider, rtbAdAdapterFactoryProvider);
  }

  /**
   * Builds the service directly from values that are already resolved, bypassing the providers.
   * Its argument order must match the service constructor.
   */
  public static EagerAdapterInitService newInstance(Context context, AppServices appServices,
      Set<AdAdapterFactory> factories, AdAdapterFactory defaultFactory,
      AdAdapterFactory defaultBiddingFactory, AdAdapterFactory rtbAdAdapterFactory) {
    return new EagerAdapterInitService(context, appServices, factories, defaultFactory, defaultBiddingFactory, rtbAdAdapterFactory);
  }
}
