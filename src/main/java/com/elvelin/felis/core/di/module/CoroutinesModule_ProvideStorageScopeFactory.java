/*
 * Builds a CoroutineScope by handing the dispatcher from the injected provider to the module's
 * storage-scope method. Each get() repeats this, and a null result is refused.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideStorageScopeFactory implements Factory<CoroutineScope> {
  /**
   * Queried on every get(). The factory itself stores no scope.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideStorageScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideStorageScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideStorageScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideStorageScopeFactory(dispatcherProvider);
  }

  /**
   * NullPointerException is thrown when the module method yields null.
   */
  public static CoroutineScope provideStorageScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideStorageScope(dispatcher));
  }
}
