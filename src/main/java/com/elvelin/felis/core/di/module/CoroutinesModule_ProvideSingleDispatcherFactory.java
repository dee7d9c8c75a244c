/*
 * Derives a CoroutineDispatcher by passing the dispatcher from defaultDispatcherProvider to the
 * module's single-dispatcher method. A result is produced on each get() and checked for null
 * before it is returned.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_ProvideSingleDispatcherFactory implements Factory<CoroutineDispatcher> {
  /**
   * Used only as input. The returned dispatcher is whatever the module builds from it.
   */
  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public CoroutinesModule_ProvideSingleDispatcherFactory(
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideSingleDispatcher(defaultDispatcherProvider.get());
  }

  public static CoroutinesModule_ProvideSingleDispatcherFactory create(
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new CoroutinesModule_ProvideSingleDispatcherFactory(defaultDispatcherProvider);
  }

  /**
   * NullPointerException is thrown when the module returns null.
   */
  public static CoroutineDispatcher provideSingleDispatcher(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.provideSingleDispatcher(dispatcher));
  }
}
