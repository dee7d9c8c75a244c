/*
 * Supplies the dispatcher returned by provideMainDispatcher on a stored CoroutinesModule instance;
 * a null return becomes a NullPointerException.
 */
package com.elvelin.inventory.navidad.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideMainDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final CoroutinesModule module;

  public CoroutinesModule_ProvideMainDispatcherFactory(CoroutinesModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideMainDispatcher(module);
  }

  public static CoroutinesModule_ProvideMainDispatcherFactory create(CoroutinesModule module) {
    return new CoroutinesModule_ProvideMainDispatcherFactory(module);
  }

  /**
   * Static so that a caller holding a module can obtain the dispatcher without a factory; get goes
   * through this same method.
   */
  public static CoroutineDispatcher provideMainDispatcher(CoroutinesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMainDispatcher());
  }
}
