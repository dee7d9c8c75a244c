/*
 * Assembles LifecycleTelemetryServiceImpl for Dagger from a coroutine scope, an A11ConfigService,
 * a LifecyclePayloadBuilder, a JweEncryptor and a LifecycleTelemetryDispatcher. create keeps the
 * five providers, and get resolves each once per call and passes the results to newInstance, which
 * calls the constructor in the same order. No instance is cached, so each get yields a new
 * service.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle;

import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.telemetry.crypto.JweEncryptor;
import com.elvelin.inventory.navidad.a11.telemetry.delivery.LifecycleTelemetryDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LifecycleTelemetryServiceImpl_Factory implements Factory<LifecycleTelemetryServiceImpl> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<A11ConfigService> configServiceProvider;

  /**
   * The payload builder, encryptor and dispatcher are requested by interface type. This factory
   * therefore never names LifecyclePayloadBuilderImpl, NimbusJweEncryptor or
   * LifecycleTelemetryDispatcherImpl and works with whatever implementations the graph binds.
   */
  private final Provider<LifecyclePayloadBuilder> payloadBuilderProvider;

  private final Provider<JweEncryptor> encryptorProvider;

  private final Provider<LifecycleTelemetryDispatcher> dispatcherProvider;

  public LifecycleTelemetryServiceImpl_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<LifecyclePayloadBuilder> payloadBuilderProvider,
      Provider<JweEncryptor> encryptorProvider,
      Provider<LifecycleTelemetryDispatcher> dispatcherProvider) {
    this.scopeProvider = scopeProvider;
    this.configServiceProvider = configServiceProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
    this.encryptorProvider = encryptorProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public LifecycleTelemetryServiceImpl get() {
    // The scope provider runs first and the dispatcher provider last, and a throw from any of them
    // ends the call before construction.
    return newInstance(scopeProvider.get(), configServiceProvider.get(), payloadBuilderProvider.get(), encryptorProvider.get(), dispatcherProvider.get());
  }

  public static LifecycleTelemetryServiceImpl_Factory create(
      Provider<CoroutineScope> scopeProvider, Provider<A11ConfigService> configServiceProvider,
      Provider<LifecyclePayloadBuilder> payloadBuilderProvider,
      Provider<JweEncryptor> encryptorProvider,
      Provider<LifecycleTelemetryDispatcher> dispatcherProvider) {
    return new LifecycleTelemetryServiceImpl_Factory(scopeProvider, configServiceProvider, payloadBuilderProvider, encryptorProvider, dispatcherProvider);
  }

  /**
   * The parameter types are distinct, so a reordered call fails to compile instead of passing a
   * dependency into the wrong slot.
   */
  public static LifecycleTelemetryServiceImpl newInstance(CoroutineScope scope,
      A11ConfigService configService, LifecyclePayloadBuilder payloadBuilder, JweEncryptor encryptor,
      LifecycleTelemetryDispatcher dispatcher) {
    return new LifecycleTelemetryServiceImpl(scope, configService, payloadBuilder, encryptor, dispatcher);
  }
}
