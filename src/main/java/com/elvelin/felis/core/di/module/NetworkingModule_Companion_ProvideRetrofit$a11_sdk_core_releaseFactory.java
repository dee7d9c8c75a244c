/*
 * Combines an OkHttpClient and a Moshi, each fetched from its provider, into a Retrofit through
 * NetworkingModule.Companion. Its inputs match the output types of the OkHttpClient and Moshi
 * factories. Its output is the type the RestApi factory consumes.
 */
package com.elvelin.felis.core.di.module;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkingModule_Companion_ProvideRetrofit$a11_sdk_core_releaseFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public NetworkingModule_Companion_ProvideRetrofit$a11_sdk_core_releaseFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before the Moshi. Both are resolved on every call, so a provider that
    // does not cache hands over new objects each time.
    return provideRetrofit$a11_sdk_core_release(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static NetworkingModule_Companion_ProvideRetrofit$a11_sdk_core_releaseFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new NetworkingModule_Companion_ProvideRetrofit$a11_sdk_core_releaseFactory(okHttpClientProvider, moshiProvider);
  }

  public static Retrofit provideRetrofit$a11_sdk_core_release(OkHttpClient okHttpClient, Moshi moshi) {
    // A null Retrofit from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkingModule.Companion.provideRetrofit$a11_sdk_core_release(okHttpClient, moshi));
  }
}
