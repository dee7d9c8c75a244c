/*
 * Builds the main-immediate CoroutineScope by passing a CoroutineDispatcher from its provider to
 * the module companion's provideMainImmediateScope.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_Companion_ProvideMainImmediateScopeFactory implements Factory<CoroutineScope> {
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_Companion_ProvideMainImmediateScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // The dispatcher is requested again on each get(), so every scope built here wraps the
    // dispatcher the provider supplies at that call.
    return provideMainImmediateScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideMainImmediateScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideMainImmediateScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope provideMainImmediateScope(CoroutineDispatcher dispatcher) {
    // A null scope from the module method raises a NullPointerException here rather than reaching
    // a dependent.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideMainImmediateScope(dispatcher));
  }
}
