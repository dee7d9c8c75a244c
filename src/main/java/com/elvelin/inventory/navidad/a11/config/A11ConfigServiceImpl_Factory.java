/*
 * Builds A11ConfigServiceImpl objects from seven dependencies: the app context, a config fetcher,
 * persistence, a variant store, a work scheduler, an app-wide coroutine scope and an IO
 * dispatcher. The constructor and create only store the providers. get resolves them all at call
 * time and forwards the values to newInstance, which passes them to the service constructor in the
 * same order. Nothing is cached, so every get builds a new service.
 */
package com.elvelin.inventory.navidad.a11.config;

import android.content.Context;

import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence;
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore;
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class A11ConfigServiceImpl_Factory implements Factory<A11ConfigServiceImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<A11ConfigFetcher> fetcherProvider;

  private final Provider<A11ConfigPersistence> persistenceProvider;

  private final Provider<A11ConfigVariantStore> variantStoreProvider;

  private final Provider<A11ConfigWorkScheduler> schedulerProvider;

  /**
   * Supplies the scope the service receives along with the IO dispatcher.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public A11ConfigServiceImpl_Factory(Provider<Context> appContextProvider,
      Provider<A11ConfigFetcher> fetcherProvider,
      Provider<A11ConfigPersistence> persistenceProvider,
      Provider<A11ConfigVariantStore> variantStoreProvider,
      Provider<A11ConfigWorkScheduler> schedulerProvider,
      Provider<CoroutineScope> appScopeProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.appContextProvider = appContextProvider;
    this.fetcherProvider = fetcherProvider;
    this.persistenceProvider = persistenceProvider;
    this.variantStoreProvider = variantStoreProvider;
    this.schedulerProvider = schedulerProvider;
    this.appScopeProvider = appScopeProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public A11ConfigServiceImpl get() {
    // Providers are resolved left to right as arguments. If one throws, the later ones are never
    // asked and no service is built.
    return newInstance(appContextProvider.get(), fetcherProvider.get(), persistenceProvider.get(), variantStoreProvider.get(), schedulerProvider.get(), appScopeProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Unlike the orientation factory's shared instance, this returns a new factory on every call,
   * because each factory holds its own providers.
   */
  public static A11ConfigServiceImpl_Factory create(Provider<Context> appContextProvider,
      Provider<A11ConfigFetcher> fetcherProvider,
      Provider<A11ConfigPersistence> persistenceProvider,
      Provider<A11ConfigVariantStore> variantStoreProvider,
      Provider<A11ConfigWorkScheduler> schedulerProvider,
      Provider<CoroutineScope> appScopeProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new A11ConfigServiceImpl_Factory(appContextProvider, fetcherProvider, persistenceProvider, variantStoreProvider, schedulerProvider, appScopeProvider, ioDispatcherProvider);
  }

  /**
   * Builds the service straight from values already at hand and bypasses every provider.
   */
  public static A11ConfigServiceImpl newInstance(Context appContext, A11ConfigFetcher fetcher,
      A11ConfigPersistence persistence, A11ConfigVariantStore variantStore,
      A11ConfigWorkScheduler scheduler, CoroutineScope appScope, CoroutineDispatcher ioDispatcher) {
    return new A11ConfigServiceImpl(appContext, fetcher, persistence, variantStore, scheduler, appScope, ioDispatcher);
  }
}
