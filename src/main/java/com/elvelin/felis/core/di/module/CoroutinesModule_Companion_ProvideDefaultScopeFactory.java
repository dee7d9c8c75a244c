/*
 * Builds the default CoroutineScope by handing a CoroutineDispatcher from its provider to the
 * module companion's provideDefaultScope.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_Companion_ProvideDefaultScopeFactory implements Factory<CoroutineScope> {
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_Companion_ProvideDefaultScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // The dispatcher is fetched on every get(), so each scope is built around whatever dispatcher
    // the provider returns at that moment.
    return provideDefaultScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideDefaultScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideDefaultScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope provideDefaultScope(CoroutineDispatcher dispatcher) {
    // checkNotNullFromProvides rejects a null scope with a NullPointerException before it reaches
    // a dependent.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideDefaultScope(dispatcher));
  }
}
