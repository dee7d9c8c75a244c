/*
 * Builds CommonQueryParamsProviderImpl from a Context, a Config, an EnvironmentInfo and a
 * ConnectivityObserver. create() captures the providers once. get() calls each provider in the
 * order declared and hands the results to newInstance, which runs the constructor. Nothing is
 * cached, so repeated get() calls return distinct objects. Any sharing of config or environment
 * state depends on what the providers return.
 */
package com.elvelin.felis.core.networking;

import android.content.Context;

import com.elvelin.felis.core.config.Config;
import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommonQueryParamsProviderImpl_Factory implements Factory<CommonQueryParamsProviderImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<Config> configProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<ConnectivityObserver> connectivityObserverProvider;

  public CommonQueryParamsProviderImpl_Factory(Provider<Context> contextProvider,
      Provider<Config> configProvider, Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.environmentInfoProvider = environmentInfoProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
  }

  @Override
  public CommonQueryParamsProviderImpl get() {
    // All four providers are resolved right away. If a provider builds a new object on each call,
    // that cost is paid on every get().
    return newInstance(contextProvider.get(), configProvider.get(), environmentInfoProvider.get(), connectivityObserverProvider.get());
  }

  public static CommonQueryParamsProviderImpl_Factory create(Provider<Context> contextProvider,
      Provider<Config> configProvider, Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    return new CommonQueryParamsProviderImpl_Factory(contextProvider, configProvider, environmentInfoProvider, connectivityObserverProvider);
  }

  public static CommonQueryParamsProviderImpl newInstance(Context context, Config config,
      EnvironmentInfo environmentInfo, ConnectivityObserver connectivityObserver) {
    return new CommonQueryParamsProviderImpl(context, config, environmentInfo, connectivityObserver);
  }
}
