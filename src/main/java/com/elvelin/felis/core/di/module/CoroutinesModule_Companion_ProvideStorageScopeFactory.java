/*
 * Turns an injected dispatcher into a CoroutineScope through the module companion's storage-scope
 * method. The dispatcher is resolved first, and the scope is then checked for null before it is
 * returned.
 */
package com.elvelin.felis.core.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_Companion_ProvideStorageScopeFactory implements Factory<CoroutineScope> {
  /**
   * Resolved anew on each get(). The factory itself keeps no scope.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public CoroutinesModule_Companion_ProvideStorageScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideStorageScope(dispatcherProvider.get());
  }

  public static CoroutinesModule_Companion_ProvideStorageScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new CoroutinesModule_Companion_ProvideStorageScopeFactory(dispatcherProvider);
  }

  /**
   * NullPointerException is thrown if the module method yields null.
   */
  public static CoroutineScope provideStorageScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.Companion.provideStorageScope(dispatcher));
  }
}
