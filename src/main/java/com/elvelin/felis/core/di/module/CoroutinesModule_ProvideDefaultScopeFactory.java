/*
 * Creates a CoroutineScope by passing the dispatcher from the injected provider to the module's
 * default-scope method. Every get() repeats both the provider lookup and the module call, because
 * nothing is cached here.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideDefaultScopeFactory implements Factory<CoroutineScope> {
  /**
   * Its value becomes the argument of provideDefaultScope on each get().
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideDefaultScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideDefaultScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideDefaultScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideDefaultScopeFactory(dispatcherProvider);
  }

  /**
   * A null return from the module is turned into NullPointerException.
   */
  public static CoroutineScope provideDefaultScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideDefaultScope(dispatcher));
  }
}
