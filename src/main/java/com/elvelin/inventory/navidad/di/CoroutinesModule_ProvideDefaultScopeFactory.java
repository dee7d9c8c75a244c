/*
 * Supplies a CoroutineScope by resolving a CoroutineDispatcher from its provider and passing it to
 * provideDefaultScope on a stored CoroutinesModule, rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideDefaultScopeFactory implements Factory<CoroutineScope> {
  private final CoroutinesModule module;

  /**
   * Which dispatcher arrives here is set by whoever builds this factory; the field's type alone
   * does not tie it to the default one.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_ProvideDefaultScopeFactory(CoroutinesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    // The dispatcher is resolved on every get, before the scope is built, so each call gets
    // whatever the provider returns at that moment.
    return provideDefaultScope(module, dispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideDefaultScopeFactory create(CoroutinesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_ProvideDefaultScopeFactory(module, dispatcherProvider);
  }

  public static CoroutineScope provideDefaultScope(CoroutinesModule instance,
      CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultScope(dispatcher));
  }
}
