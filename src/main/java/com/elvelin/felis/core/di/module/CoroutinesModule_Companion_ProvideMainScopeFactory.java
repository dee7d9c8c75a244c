/*
 * Builds the main CoroutineScope by passing a CoroutineDispatcher from its provider to the module
 * companion's provideMainScope.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_Companion_ProvideMainScopeFactory implements Factory<CoroutineScope> {
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_Companion_ProvideMainScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // Each get() asks the provider for a dispatcher first and then builds the scope around it.
    return provideMainScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideMainScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideMainScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope provideMainScope(CoroutineDispatcher dispatcher) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so no
    // null scope leaves this factory.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideMainScope(dispatcher));
  }
}
