/*
 * Supplies the default CoroutineDispatcher from the module companion and needs no inputs. The
 * nested holder class creates one shared factory instance on first use, and every create() call
 * reuses it.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_Companion_ProvideDefaultDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideDefaultDispatcher();
  }

  public static CoroutinesModule_Companion_ProvideDefaultDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideDefaultDispatcher() {
    // A null dispatcher from the module method fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideDefaultDispatcher());
  }

  private static final class InstanceHolder {
    private static final CoroutinesModule_Companion_ProvideDefaultDispatcherFactory INSTANCE = new CoroutinesModule_Companion_ProvideDefaultDispatcherFactory();
  }
}
