/*
 * Exposes the module's default CoroutineDispatcher through a stateless factory. create() returns a
 * single shared instance, since there is no per-instance state.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideDefaultDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideDefaultDispatcher();
  }

  /**
   * Always returns the same shared instance, held in InstanceHolder.
   */
  public static CoroutinesModule_ProvideDefaultDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Rejects a null dispatcher from the module with NullPointerException.
   */
  public static CoroutineDispatcher provideDefaultDispatcher() {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideDefaultDispatcher());
  }

  /**
   * Initialized on first access, so the instance is created lazily and only once.
   */
  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideDefaultDispatcherFactory INSTANCE = new CoroutinesModule_ProvideDefaultDispatcherFactory();
  }
}
