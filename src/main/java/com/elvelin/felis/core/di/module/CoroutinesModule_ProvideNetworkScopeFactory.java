/*
 * Turns the dispatcher from the injected provider into a CoroutineScope through the module's
 * network-scope method. Every get() repeats the provider lookup and the module call, and a null
 * scope is rejected.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideNetworkScopeFactory implements Factory<CoroutineScope> {
  /**
   * Resolved on each get(). The factory keeps no scope between calls.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideNetworkScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideNetworkScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideNetworkScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideNetworkScopeFactory(dispatcherProvider);
  }

  /**
   * Throws NullPointerException if the module method returns null.
   */
  public static CoroutineScope provideNetworkScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideNetworkScope(dispatcher));
  }
}
