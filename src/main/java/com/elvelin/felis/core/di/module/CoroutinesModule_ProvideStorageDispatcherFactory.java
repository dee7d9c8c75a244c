/*
 * Provides the module's storage CoroutineDispatcher from a stateless factory. One shared instance
 * from InstanceHolder is reused, since the factory takes no inputs.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideStorageDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideStorageDispatcher();
  }

  /**
   * Always yields the single shared factory instance.
   */
  public static CoroutinesModule_ProvideStorageDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Throws NullPointerException if the module provides null.
   */
  public static CoroutineDispatcher provideStorageDispatcher() {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideStorageDispatcher());
  }

  /**
   * Lazily created once, when the holder class is first accessed.
   */
  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideStorageDispatcherFactory INSTANCE = new CoroutinesModule_ProvideStorageDispatcherFactory();
  }
}
