/*
 * Supplies the storage CoroutineDispatcher from the module companion with no inputs. Because of
 * that, one shared factory instance serves every caller.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_Companion_ProvideStorageDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideStorageDispatcher();
  }

  /**
   * Returns the same instance on every call. The factory has no fields, so sharing it cannot
   * change results.
   */
  public static CoroutinesModule_Companion_ProvideStorageDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideStorageDispatcher() {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideStorageDispatcher());
  }

  /**
   * INSTANCE is created lazily, on the first create() call. JVM class initialization makes that
   * creation happen only once, even when calls are concurrent.
   */
  private static final class InstanceHolder {
    private static final CoroutinesModule_Companion_ProvideStorageDispatcherFactory INSTANCE = new CoroutinesModule_Companion_ProvideStorageDispatcherFactory();
  }
}
