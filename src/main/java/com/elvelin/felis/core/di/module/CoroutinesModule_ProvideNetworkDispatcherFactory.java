/*
 * Supplies the module's network CoroutineDispatcher through a stateless factory shared via
 * InstanceHolder. No inputs are needed, so sharing is enough.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideNetworkDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideNetworkDispatcher();
  }

  /**
   * Returns the same shared instance on every call.
   */
  public static CoroutinesModule_ProvideNetworkDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null return from the module becomes NullPointerException.
   */
  public static CoroutineDispatcher provideNetworkDispatcher() {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideNetworkDispatcher());
  }

  /**
   * Its initialization happens on first access, so INSTANCE is created once and lazily.
   */
  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideNetworkDispatcherFactory INSTANCE = new CoroutinesModule_ProvideNetworkDispatcherFactory();
  }
}
