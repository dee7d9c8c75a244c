/*
 * Supplies an OkHttpClient by calling provideOkHttpClient on a stored FelisModule instance and
 * rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class FelisModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final FelisModule module;

  public FelisModule_ProvideOkHttpClientFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module);
  }

  public static FelisModule_ProvideOkHttpClientFactory create(FelisModule module) {
    return new FelisModule_ProvideOkHttpClientFactory(module);
  }

  /**
   * Nothing is cached here, so whether callers share one OkHttpClient depends on the module and on
   * any scoping around this factory.
   */
  public static OkHttpClient provideOkHttpClient(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient());
  }
}
