/*
 * Creates ExternalNetworkingServiceImpl with a RestApi that is resolved lazily and a dispatcher
 * that is resolved right away. get() wraps restApiProvider in DoubleCheck.lazy. The RestApi is
 * therefore obtained only when the service first needs it, and then reused by that service.
 */
package com.elvelin.felis.core.networking;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ExternalNetworkingServiceImpl_Factory implements Factory<ExternalNetworkingServiceImpl> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public ExternalNetworkingServiceImpl_Factory(Provider<RestApi> restApiProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.restApiProvider = restApiProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public ExternalNetworkingServiceImpl get() {
    // A new Lazy is made on each call, so two services from this factory each resolve
    // restApiProvider separately unless that provider caches.
    return newInstance(DoubleCheck.lazy(restApiProvider), dispatcherProvider.get());
  }

  public static ExternalNetworkingServiceImpl_Factory create(Provider<RestApi> restApiProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new ExternalNetworkingServiceImpl_Factory(restApiProvider, dispatcherProvider);
  }

  public static ExternalNetworkingServiceImpl newInstance(Lazy<RestApi> restApi,
      CoroutineDispatcher dispatcher) {
    return new ExternalNetworkingServiceImpl(restApi, dispatcher);
  }
}
