/*
 * Builds ConnectivityObserverImpl objects for Dagger from four providers: a Context, an
 * ApplicationState, a CoroutineScope and a CoroutineDispatcher. The constructor only stores the
 * providers. Each get() reads one value from every provider in that order and passes them to
 * newInstance, which calls the observer's constructor. Nothing is cached here, so each get()
 * yields a new observer.
 */
package com.elvelin.felis.core.networking.connectivity;

import android.content.Context;

import com.elvelin.felis.core.applicationstate.ApplicationState;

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
public final class ConnectivityObserverImpl_Factory implements Factory<ConnectivityObserverImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ApplicationState> applicationStateProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public ConnectivityObserverImpl_Factory(Provider<Context> contextProvider,
      Provider<ApplicationState> applicationStateProvider,
      Provider<CoroutineScope> scopeProvider, Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.applicationStateProvider = applicationStateProvider;
    this.scopeProvider = scopeProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public ConnectivityObserverImpl get() {
    // Every provider is asked again on each call, so a provider with no caching hands over a fresh
    // object each time. The argument order must match the ConnectivityObserverImpl constructor.
    return newInstance(contextProvider.get(), applicationStateProvider.get(), scopeProvider.get(), defaultDispatcherProvider.get());
  }

  // Static entry point that only wraps the four providers; no value is read until get() runs.
  public static ConnectivityObserverImpl_Factory create(Provider<Context> contextProvider,
      Provider<ApplicationState> applicationStateProvider,
      Provider<CoroutineScope> scopeProvider, Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new ConnectivityObserverImpl_Factory(contextProvider, applicationStateProvider, scopeProvider, defaultDispatcherProvider);
  }

  // Lets a caller that already holds concrete values build an observer without providers; get()
  // also goes through here.
  public static ConnectivityObserverImpl newInstance(Context context,
      ApplicationState applicationState, CoroutineScope scope,
      CoroutineDispatcher defaultDispatcher) {
    return new ConnectivityObserverImpl(context, applicationState, scope, defaultDispatcher);
  }
}
