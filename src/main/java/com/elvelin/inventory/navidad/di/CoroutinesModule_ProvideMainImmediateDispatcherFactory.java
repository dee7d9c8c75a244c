/*
 * Supplies the dispatcher returned by provideMainImmediateDispatcher on a stored CoroutinesModule
 * instance and rejects a null return with a NullPointerException.
 */
package com.elvelin.inventory.navidad.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideMainImmediateDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final CoroutinesModule module;

  public CoroutinesModule_ProvideMainImmediateDispatcherFactory(CoroutinesModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideMainImmediateDispatcher(module);
  }

  public static CoroutinesModule_ProvideMainImmediateDispatcherFactory create(
      CoroutinesModule module) {
    return new CoroutinesModule_ProvideMainImmediateDispatcherFactory(module);
  }

  /**
   * Static so that a caller holding a module can obtain the dispatcher without a factory; get
   * calls it on every request, passing the stored module.
   */
  public static CoroutineDispatcher provideMainImmediateDispatcher(CoroutinesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMainImmediateDispatcher());
  }
}
