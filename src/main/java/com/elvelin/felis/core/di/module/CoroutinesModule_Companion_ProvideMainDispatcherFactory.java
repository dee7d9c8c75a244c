/*
 * Returns the main CoroutineDispatcher from the module companion. The factory holds no state, so
 * create() reuses one instance kept in the nested holder class.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_Companion_ProvideMainDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainDispatcher();
  }

  public static CoroutinesModule_Companion_ProvideMainDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideMainDispatcher() {
    // A null from the module method is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideMainDispatcher());
  }

  private static final class InstanceHolder {
    private static final CoroutinesModule_Companion_ProvideMainDispatcherFactory INSTANCE = new CoroutinesModule_Companion_ProvideMainDispatcherFactory();
  }
}
