/*
 * Provides the module's main-immediate CoroutineDispatcher. The factory needs no inputs, so one
 * shared instance from InstanceHolder is reused.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideMainImmediateDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainImmediateDispatcher();
  }

  /**
   * Each call returns the identical shared factory object.
   */
  public static CoroutinesModule_ProvideMainImmediateDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null dispatcher from the module method causes NullPointerException here.
   */
  public static CoroutineDispatcher provideMainImmediateDispatcher() {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideMainImmediateDispatcher());
  }

  /**
   * Loaded on first use, which makes creation of INSTANCE lazy and happen only once.
   */
  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideMainImmediateDispatcherFactory INSTANCE = new CoroutinesModule_ProvideMainImmediateDispatcherFactory();
  }
}
