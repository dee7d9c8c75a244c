/*
 * Supplies A11TelemetryServiceImpl to Dagger from seven providers: a coroutine scope, the config
 * service, the config fetcher, builders for init and failure payloads, a JWE encryptor and a
 * delivery queue. create and the constructor only store the providers. The providers are resolved
 * when get() runs, which passes the seven values in a fixed order to newInstance. newInstance then
 * passes them on to the service constructor.
 */
package com.elvelin.inventory.navidad.a11.telemetry;

import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher;
import com.elvelin.inventory.navidad.a11.telemetry.crypto.JweEncryptor;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.TelemetryDeliveryQueue;
import com.elvelin.inventory.navidad.a11.telemetry.payload.FailurePayloadBuilder;
import com.elvelin.inventory.navidad.a11.telemetry.payload.InitPayloadBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class A11TelemetryServiceImpl_Factory implements Factory<A11TelemetryServiceImpl> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<A11ConfigService> configServiceProvider;

  private final Provider<A11ConfigFetcher> configFetcherProvider;

  private final Provider<InitPayloadBuilder> initPayloadBuilderProvider;

  private final Provider<FailurePayloadBuilder> failurePayloadBuilderProvider;

  private final Provider<JweEncryptor> encryptorProvider;

  private final Provider<TelemetryDeliveryQueue> queueProvider;

  /**
   * Stores the providers without calling any of them, so building the factory creates none of the
   * telemetry dependencies. The values are obtained later, once per get().
   */
  public A11TelemetryServiceImpl_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11ConfigFetcher> configFetcherProvider,
      Provider<InitPayloadBuilder> initPayloadBuilderProvider,
      Provider<FailurePayloadBuilder> failurePayloadBuilderProvider,
      Provider<JweEncryptor> encryptorProvider, Provider<TelemetryDeliveryQueue> queueProvider) {
    this.scopeProvider = scopeProvider;
    this.configServiceProvider = configServiceProvider;
    this.configFetcherProvider = configFetcherProvider;
    this.initPayloadBuilderProvider = initPayloadBuilderProvider;
    this.failurePayloadBuilderProvider = failurePayloadBuilderProvider;
    this.encryptorProvider = encryptorProvider;
    this.queueProvider = queueProvider;
  }

  @Override
  public A11TelemetryServiceImpl get() {
    // All seven providers are resolved eagerly on every call, none through a Lazy. So each
    // dependency, including the config fetcher and the delivery queue, is obtained before the
    // service is constructed. An exception thrown by any provider propagates out of this call.
    return newInstance(scopeProvider.get(), configServiceProvider.get(), configFetcherProvider.get(), initPayloadBuilderProvider.get(), failurePayloadBuilderProvider.get(), encryptorProvider.get(), queueProvider.get());
  }

  public static A11TelemetryServiceImpl_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11ConfigFetcher> configFetcherProvider,
      Provider<InitPayloadBuilder> initPayloadBuilderProvider,
      Provider<FailurePayloadBuilder> failurePayloadBuilderProvider,
      Provider<JweEncryptor> encryptorProvider, Provider<TelemetryDeliveryQueue> queueProvider) {
    return new A11TelemetryServiceImpl_Factory(scopeProvider, configServiceProvider, configFetcherProvider, initPayloadBuilderProvider, failurePayloadBuilderProvider, encryptorProvider, queueProvider);
  }

  /**
   * Callers that already hold all seven dependencies can use this to skip the providers. The
   * arguments are passed straight through in the order shown.
   */
  public static A11TelemetryServiceImpl newInstance(CoroutineScope scope,
      A11ConfigService configService, A11ConfigFetcher configFetcher,
      InitPayloadBuilder initPayloadBuilder, FailurePayloadBuilder failurePayloadBuilder,
      JweEncryptor encryptor, TelemetryDeliveryQueue queue) {
    return new A11TelemetryServiceImpl(scope, configService, configFetcher, initPayloadBuilder, failurePayloadBuilder, encryptor, queue);
  }
}
