/*
 * Assembles LifecycleTelemetryDispatcherImpl for Dagger from a coroutine scope, a TelemetrySender,
 * an A11TelemetryBaseUrlResolver, an A11ConfigService and an A11PrivacyService. create stores five
 * providers, and get resolves each once per call and passes the results to newInstance, which
 * forwards them to the constructor in the same order. Nothing is cached, so every get builds a new
 * dispatcher.
 */
package com.elvelin.inventory.navidad.a11.telemetry.delivery;

import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolver;
import com.elvelin.inventory.navidad.a11.telemetry.net.TelemetrySender;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LifecycleTelemetryDispatcherImpl_Factory implements Factory<LifecycleTelemetryDispatcherImpl> {
  /**
   * The five provider fields are final and set only in the constructor, so the factory holds no
   * state that changes between get calls.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<TelemetrySender> senderProvider;

  private final Provider<A11TelemetryBaseUrlResolver> baseUrlResolverProvider;

  private final Provider<A11ConfigService> configServiceProvider;

  private final Provider<A11PrivacyService> privacyServiceProvider;

  public LifecycleTelemetryDispatcherImpl_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<TelemetrySender> senderProvider,
      Provider<A11TelemetryBaseUrlResolver> baseUrlResolverProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PrivacyService> privacyServiceProvider) {
    this.scopeProvider = scopeProvider;
    this.senderProvider = senderProvider;
    this.baseUrlResolverProvider = baseUrlResolverProvider;
    this.configServiceProvider = configServiceProvider;
    this.privacyServiceProvider = privacyServiceProvider;
  }

  /**
   * Java evaluates arguments left to right, so the providers are asked in the order scope, sender,
   * resolver, config, privacy. A provider that throws ends the call before the constructor runs
   * and before the later providers are asked.
   */
  @Override
  public LifecycleTelemetryDispatcherImpl get() {
    return newInstance(scopeProvider.get(), senderProvider.get(), baseUrlResolverProvider.get(), configServiceProvider.get(), privacyServiceProvider.get());
  }

  public static LifecycleTelemetryDispatcherImpl_Factory create(
      Provider<CoroutineScope> scopeProvider, Provider<TelemetrySender> senderProvider,
      Provider<A11TelemetryBaseUrlResolver> baseUrlResolverProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PrivacyService> privacyServiceProvider) {
    return new LifecycleTelemetryDispatcherImpl_Factory(scopeProvider, senderProvider, baseUrlResolverProvider, configServiceProvider, privacyServiceProvider);
  }

  /**
   * Each parameter has a distinct type, so a call with the arguments out of order fails to compile
   * instead of silently swapping values.
   */
  public static LifecycleTelemetryDispatcherImpl newInstance(CoroutineScope scope,
      TelemetrySender sender, A11TelemetryBaseUrlResolver baseUrlResolver,
      A11ConfigService configService, A11PrivacyService privacyService) {
    return new LifecycleTelemetryDispatcherImpl(scope, sender, baseUrlResolver, configService, privacyService);
  }
}
