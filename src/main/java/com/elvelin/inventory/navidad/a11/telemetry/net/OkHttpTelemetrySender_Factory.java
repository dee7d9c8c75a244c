/*
 * Builds OkHttpTelemetrySender objects from an OkHttpClient and a CoroutineDispatcher obtained
 * through two providers. The providers are only stored by the constructor and are read inside
 * get(), so every get() asks both providers again and constructs a new sender. newInstance() is
 * the direct path for callers that already hold both values.
 */
package com.elvelin.inventory.navidad.a11.telemetry.net;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.OkHttpClient;

public final class OkHttpTelemetrySender_Factory implements Factory<OkHttpTelemetrySender> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public OkHttpTelemetrySender_Factory(Provider<OkHttpClient> clientProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.clientProvider = clientProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public OkHttpTelemetrySender get() {
    return newInstance(clientProvider.get(), ioDispatcherProvider.get());
  }

  public static OkHttpTelemetrySender_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new OkHttpTelemetrySender_Factory(clientProvider, ioDispatcherProvider);
  }

  public static OkHttpTelemetrySender newInstance(OkHttpClient client,
      CoroutineDispatcher ioDispatcher) {
    return new OkHttpTelemetrySender(client, ioDispatcher);
  }
}
