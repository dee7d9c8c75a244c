/*
 * Builds AdvertisingIdInfoManager objects for dependency injection from an Android Context, a
 * dispatcher and a coroutine scope. create() only stores the three providers. Each get() call
 * resolves all three and passes the values to newInstance, which runs the constructor. Nothing is
 * cached, so every get() returns a new manager.
 */
package com.elvelin.felis.core.info;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class AdvertisingIdInfoManager_Factory implements Factory<AdvertisingIdInfoManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<CoroutineScope> defaultScopeProvider;

  public AdvertisingIdInfoManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<CoroutineScope> defaultScopeProvider) {
    this.contextProvider = contextProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
    this.defaultScopeProvider = defaultScopeProvider;
  }

  @Override
  public AdvertisingIdInfoManager get() {
    // Java evaluates arguments left to right, so the context is resolved first, then the
    // dispatcher, then the scope.
    return newInstance(contextProvider.get(), mainDispatcherProvider.get(), defaultScopeProvider.get());
  }

  public static AdvertisingIdInfoManager_Factory create(
      Provider<Context> contextProvider, Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<CoroutineScope> defaultScopeProvider) {
    return new AdvertisingIdInfoManager_Factory(contextProvider, mainDispatcherProvider, defaultScopeProvider);
  }

  /**
   * Takes values that are already resolved, so a caller holding them can build the manager without
   * wrapping them in providers.
   */
  public static AdvertisingIdInfoManager newInstance(Context context,
      CoroutineDispatcher mainDispatcher, CoroutineScope defaultScope) {
    return new AdvertisingIdInfoManager(context, mainDispatcher, defaultScope);
  }
}
