/*
 * Builds CoroutinesTaskExecutor objects for Dagger from two providers, one for a coroutine scope
 * and one for a main dispatcher. create stores the providers in a new factory. get pulls one value
 * from each provider and passes both to newInstance, which calls the constructor directly.
 */
package com.elvelin.inventory.navidad.core.common;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CoroutinesTaskExecutor_Factory implements Factory<CoroutinesTaskExecutor> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public CoroutinesTaskExecutor_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.scopeProvider = scopeProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public CoroutinesTaskExecutor get() {
    // The providers are read on every get, scope first and dispatcher second, so each executor
    // gets what the providers return at that moment rather than values captured when the factory
    // was built.
    return newInstance(scopeProvider.get(), mainDispatcherProvider.get());
  }

  public static CoroutinesTaskExecutor_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new CoroutinesTaskExecutor_Factory(scopeProvider, mainDispatcherProvider);
  }

  public static CoroutinesTaskExecutor newInstance(CoroutineScope scope,
      CoroutineDispatcher mainDispatcher) {
    return new CoroutinesTaskExecutor(scope, mainDispatcher);
  }
}
