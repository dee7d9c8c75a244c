/*
 * Builds the list of FelisHttpInterceptor objects by passing an Android Context from its provider
 * to NetworkingModule.Companion. The OkHttpClient factory below takes a Provider of this same list
 * type as its last dependency.
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;

import com.elvelin.felis.core.networking.interceptor.FelisHttpInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class NetworkingModule_Companion_ProvideCustomHttpInterceptors$a11_sdk_core_releaseFactory implements Factory<List<FelisHttpInterceptor>> {
  private final Provider<Context> contextProvider;

  public NetworkingModule_Companion_ProvideCustomHttpInterceptors$a11_sdk_core_releaseFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public List<FelisHttpInterceptor> get() {
    // The Context is requested only when get() runs. Construction just stores the provider.
    return provideCustomHttpInterceptors$a11_sdk_core_release(contextProvider.get());
  }

  public static NetworkingModule_Companion_ProvideCustomHttpInterceptors$a11_sdk_core_releaseFactory create(
      Provider<Context> contextProvider) {
    return new NetworkingModule_Companion_ProvideCustomHttpInterceptors$a11_sdk_core_releaseFactory(contextProvider);
  }

  public static List<FelisHttpInterceptor> provideCustomHttpInterceptors$a11_sdk_core_release(Context context) {
    // An empty list passes this check. Only a null list throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkingModule.Companion.provideCustomHttpInterceptors$a11_sdk_core_release(context));
  }
}
