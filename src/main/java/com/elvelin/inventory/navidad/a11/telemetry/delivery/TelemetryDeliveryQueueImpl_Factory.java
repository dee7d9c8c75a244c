/*
 * Assembles TelemetryDeliveryQueueImpl for Dagger from a coroutine scope, a TelemetrySender, an
 * A11TelemetryBaseUrlResolver, an A11PrivacyService and a ConnectivityObserver. create wraps the
 * five providers, and get resolves each once and passes them to newInstance, which calls the
 * constructor with the same argument order. Unlike the dispatcher factory, it takes a
 * ConnectivityObserver and no A11ConfigService.
 */
package com.elvelin.inventory.navidad.a11.telemetry.delivery;

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService;
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryBaseUrlResolver;
import com.elvelin.inventory.navidad.a11.telemetry.net.TelemetrySender;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class TelemetryDeliveryQueueImpl_Factory implements Factory<TelemetryDeliveryQueueImpl> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<TelemetrySender> senderProvider;

  private final Provider<A11TelemetryBaseUrlResolver> baseUrlResolverProvider;

  private final Provider<A11PrivacyService> privacyServiceProvider;

  /**
   * ConnectivityObserver comes from the com.elvelin.felis.core.networking package, outside the a11
   * packages that supply the other four dependencies.
   */
  private final Provider<ConnectivityObserver> connectivityObserverProvider;

  public TelemetryDeliveryQueueImpl_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<TelemetrySender> senderProvider,
      Provider<A11TelemetryBaseUrlResolver> baseUrlResolverProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    this.scopeProvider = scopeProvider;
    this.senderProvider = senderProvider;
    this.baseUrlResolverProvider = baseUrlResolverProvider;
    this.privacyServiceProvider = privacyServiceProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
  }

  @Override
  public TelemetryDeliveryQueueImpl get() {
    // Each call fetches fresh values from all five providers, so whether the queue shares a sender
    // or scope with other objects depends only on how those providers are scoped, not on this
    // factory.
    return newInstance(scopeProvider.get(), senderProvider.get(), baseUrlResolverProvider.get(), privacyServiceProvider.get(), connectivityObserverProvider.get());
  }

  public static TelemetryDeliveryQueueImpl_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<TelemetrySender> senderProvider,
      Provider<A11TelemetryBaseUrlResolver> baseUrlResolverProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    return new TelemetryDeliveryQueueImpl_Factory(scopeProvider, senderProvider, baseUrlResolverProvider, privacyServiceProvider, connectivityObserverProvider);
  }

  /**
   * Each parameter has a distinct type, so a mismatched argument order fails to compile rather
   * than swapping values silently. Callers that already hold the dependencies can construct the
   * queue here without providers.
   */
  public static TelemetryDeliveryQueueImpl newInstance(CoroutineScope scope,
      TelemetrySender sender, A11TelemetryBaseUrlResolver baseUrlResolver,
      A11PrivacyService privacyService, ConnectivityObserver connectivityObserver) {
    return new TelemetryDeliveryQueueImpl(scope, sender, baseUrlResolver, privacyService, connectivityObserver);
  }
}
