/*
 * Turns a Retrofit, taken from its provider on each get() call, into the RestApi through
 * NetworkingModule.Companion. Its input type matches the output of the Retrofit factory, which is
 * built from an OkHttpClient and a Moshi.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.networking.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkingModule_Companion_ProvideRestApi$a11_sdk_core_releaseFactory implements Factory<RestApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkingModule_Companion_ProvideRestApi$a11_sdk_core_releaseFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RestApi get() {
    return provideRestApi$a11_sdk_core_release(retrofitProvider.get());
  }

  public static NetworkingModule_Companion_ProvideRestApi$a11_sdk_core_releaseFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkingModule_Companion_ProvideRestApi$a11_sdk_core_releaseFactory(retrofitProvider);
  }

  public static RestApi provideRestApi$a11_sdk_core_release(Retrofit retrofit) {
    // A null RestApi from the module throws NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(NetworkingModule.Companion.provideRestApi$a11_sdk_core_release(retrofit));
  }
}
