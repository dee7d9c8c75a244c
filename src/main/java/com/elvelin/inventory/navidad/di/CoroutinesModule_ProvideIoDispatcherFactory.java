/*
 * Supplies the dispatcher returned by provideIoDispatcher on a stored CoroutinesModule instance; a
 * null return becomes a NullPointerException.
 */
package com.elvelin.inventory.navidad.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final CoroutinesModule module;

  public CoroutinesModule_ProvideIoDispatcherFactory(CoroutinesModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher(module);
  }

  public static CoroutinesModule_ProvideIoDispatcherFactory create(CoroutinesModule module) {
    return new CoroutinesModule_ProvideIoDispatcherFactory(module);
  }

  /**
   * Static so that a caller holding a module can get the dispatcher without building a factory;
   * get goes through this same method.
   */
  public static CoroutineDispatcher provideIoDispatcher(CoroutinesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideIoDispatcher());
  }
}
