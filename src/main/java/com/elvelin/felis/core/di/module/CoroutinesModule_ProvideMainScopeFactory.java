/*
 * Builds a CoroutineScope from the injected dispatcher via the module's main-scope method. get()
 * resolves the dispatcher and then delegates. Static create() and provideMainScope() cover use
 * without an instance.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideMainScopeFactory implements Factory<CoroutineScope> {
  /**
   * Not cached: each get() calls this provider again.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideMainScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideMainScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideMainScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideMainScopeFactory(dispatcherProvider);
  }

  /**
   * The module result must be non-null, or NullPointerException is thrown.
   */
  public static CoroutineScope provideMainScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideMainScope(dispatcher));
  }
}
