/*
 * Creates a CoroutineScope from an injected dispatcher through the module's single-scope method.
 * The dispatcher is resolved before the module is asked for the scope, and this repeats on each
 * get().
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideSingleScopeFactory implements Factory<CoroutineScope> {
  /**
   * Its value is fetched again on every get(), with no caching.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideSingleScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideSingleScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideSingleScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideSingleScopeFactory(dispatcherProvider);
  }

  /**
   * A null scope from the module is rejected with NullPointerException.
   */
  public static CoroutineScope provideSingleScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideSingleScope(dispatcher));
  }
}
