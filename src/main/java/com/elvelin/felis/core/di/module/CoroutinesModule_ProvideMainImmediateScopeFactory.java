/*
 * Produces a CoroutineScope by feeding the dispatcher from the injected provider into the module's
 * main-immediate-scope method. Each get() resolves the dispatcher and then calls the module, with
 * no caching in between.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideMainImmediateScopeFactory implements Factory<CoroutineScope> {
  /**
   * Consulted on every get(), so whatever this provider returns at that moment is what the scope
   * is built with.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideMainImmediateScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideMainImmediateScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideMainImmediateScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideMainImmediateScopeFactory(dispatcherProvider);
  }

  /**
   * Throws NullPointerException when the module returns a null scope.
   */
  public static CoroutineScope provideMainImmediateScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideMainImmediateScope(dispatcher));
  }
}
