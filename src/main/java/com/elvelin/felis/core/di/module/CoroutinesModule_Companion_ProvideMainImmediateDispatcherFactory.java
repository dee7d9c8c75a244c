/*
 * Provides the main-immediate CoroutineDispatcher from the module companion with no inputs.
 * create() returns a single stateless factory, kept in a holder class the JVM initializes on first
 * access.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_Companion_ProvideMainImmediateDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainImmediateDispatcher();
  }

  public static CoroutinesModule_Companion_ProvideMainImmediateDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideMainImmediateDispatcher() {
    // The null check throws a NullPointerException if the module method returns null instead of a
    // dispatcher.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideMainImmediateDispatcher());
  }

  private static final class InstanceHolder {
    private static final CoroutinesModule_Companion_ProvideMainImmediateDispatcherFactory INSTANCE = new CoroutinesModule_Companion_ProvideMainImmediateDispatcherFactory();
  }
}
