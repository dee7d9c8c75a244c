/*
 * Builds a CoroutineScope by taking a dispatcher from the injected provider and passing it to the
 * module companion's network-scope method. The static create() and provideNetworkScope() let
 * callers build the factory, or the scope itself, without going through get().
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_Companion_ProvideNetworkScopeFactory implements Factory<CoroutineScope> {
  /**
   * Read on every get(). The factory caches nothing, so each call asks the module method for a
   * scope again.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_Companion_ProvideNetworkScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideNetworkScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideNetworkScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideNetworkScopeFactory(dispatcherProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null, so
   * callers never see a null scope.
   */
  public static CoroutineScope provideNetworkScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideNetworkScope(dispatcher));
  }
}
