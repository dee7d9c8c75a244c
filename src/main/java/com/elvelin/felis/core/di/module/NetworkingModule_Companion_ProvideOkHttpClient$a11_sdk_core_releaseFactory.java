/*
 * Builds the OkHttpClient from five inputs: a CoroutineDispatcher, EnvironmentInfo,
 * ServiceDiscovery, CommonQueryParamsProvider and a list of FelisHttpInterceptor. That list has
 * the type produced by the interceptor factory above. Each input comes through its own Provider
 * and is resolved only when get() runs. The finished client matches the OkHttpClient dependency of
 * the Retrofit factory, whose output in turn matches the RestApi factory's input.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.networking.CommonQueryParamsProvider;
import com.elvelin.felis.core.networking.interceptor.FelisHttpInterceptor;
import com.elvelin.felis.core.networking.servicediscovery.ServiceDiscovery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;

public final class NetworkingModule_Companion_ProvideOkHttpClient$a11_sdk_core_releaseFactory implements Factory<OkHttpClient> {
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<ServiceDiscovery> serviceDiscoveryProvider;

  private final Provider<CommonQueryParamsProvider> commonQueryParamsProvider;

  /**
   * Holds a Provider of the same List<FelisHttpInterceptor> type that the custom interceptor
   * factory produces.
   */
  private final Provider<List<FelisHttpInterceptor>> customInterceptorsProvider;

  /**
   * The parameters follow the same order as create(), get() and the static method. Keep all four
   * aligned when a dependency is added or removed.
   */
  public NetworkingModule_Companion_ProvideOkHttpClient$a11_sdk_core_releaseFactory(
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<ServiceDiscovery> serviceDiscoveryProvider,
      Provider<CommonQueryParamsProvider> commonQueryParamsProvider,
      Provider<List<FelisHttpInterceptor>> customInterceptorsProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.environmentInfoProvider = environmentInfoProvider;
    this.serviceDiscoveryProvider = serviceDiscoveryProvider;
    this.commonQueryParamsProvider = commonQueryParamsProvider;
    this.customInterceptorsProvider = customInterceptorsProvider;
  }

  @Override
  public OkHttpClient get() {
    // The providers are called left to right, from dispatcher to interceptors, before the module
    // method runs. An exception from any of them ends the call with no client built.
    return provideOkHttpClient$a11_sdk_core_release(dispatcherProvider.get(), environmentInfoProvider.get(), serviceDiscoveryProvider.get(), commonQueryParamsProvider.get(), customInterceptorsProvider.get());
  }

  public static NetworkingModule_Companion_ProvideOkHttpClient$a11_sdk_core_releaseFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<ServiceDiscovery> serviceDiscoveryProvider,
      Provider<CommonQueryParamsProvider> commonQueryParamsProvider,
      Provider<List<FelisHttpInterceptor>> customInterceptorsProvider) {
    return new NetworkingModule_Companion_ProvideOkHttpClient$a11_sdk_core_releaseFactory(dispatcherProvider, environmentInfoProvider, serviceDiscoveryProvider, commonQueryParamsProvider, customInterceptorsProvider);
  }

  public static OkHttpClient provideOkHttpClient$a11_sdk_core_release(CoroutineDispatcher dispatcher,
      EnvironmentInfo environmentInfo, ServiceDiscovery serviceDiscovery,
      CommonQueryParamsProvider commonQueryParamsProvider,
      List<FelisHttpInterceptor> customInterceptors) {
    // The arguments pass through unchanged and in the same order. A null client from the module
    // throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkingModule.Companion.provideOkHttpClient$a11_sdk_core_release(dispatcher, environmentInfo, serviceDiscovery, commonQueryParamsProvider, customInterceptors));
  }
}
