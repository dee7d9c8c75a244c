/*
 * Produces a CoroutineScope from an injected dispatcher through the module companion's
 * single-scope method. get() resolves the dispatcher first and then asks the module for the scope.
 * The static helpers allow the same work without a factory instance.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_Companion_ProvideSingleScopeFactory implements Factory<CoroutineScope> {
  /**
   * Queried once per get(). Because no result is stored, two get() calls can return two different
   * scope objects.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_Companion_ProvideSingleScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideSingleScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideSingleScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideSingleScopeFactory(dispatcherProvider);
  }

  /**
   * A null scope from the module is rejected here with NullPointerException.
   */
  public static CoroutineScope provideSingleScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideSingleScope(dispatcher));
  }
}
