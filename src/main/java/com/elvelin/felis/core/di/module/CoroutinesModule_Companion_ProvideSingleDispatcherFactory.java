/*
 * Derives one CoroutineDispatcher from another. get() fetches a dispatcher from
 * defaultDispatcherProvider and passes it to the module companion's single-dispatcher method.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutinesModule_Companion_ProvideSingleDispatcherFactory implements Factory<CoroutineDispatcher> {
  /**
   * The injected dispatcher is only an input. The returned dispatcher is whatever the module
   * method builds from it, and the module method is called again on each get().
   */
  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public CoroutinesModule_Companion_ProvideSingleDispatcherFactory(
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideSingleDispatcher(defaultDispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideSingleDispatcherFactory create(
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideSingleDispatcherFactory(defaultDispatcherProvider);
  }

  /**
   * If the module method returns null, this throws NullPointerException instead of passing null
   * on.
   */
  public static CoroutineDispatcher provideSingleDispatcher(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideSingleDispatcher(dispatcher));
  }
}
