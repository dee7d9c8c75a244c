/*
 * Supplies InitPayloadBuilderImpl instances assembled from an EnvironmentInfo, an
 * A11PrivacyService, an A11PublisherProvidedSignalsContext and an A11TelemetryInstanceProvider.
 * The constructor and create() only capture the four providers, so no dependency is resolved until
 * get() runs. Each get() resolves all four at that moment and constructs a new builder through
 * newInstance(). Callers that already own the four objects can call newInstance() directly and
 * skip the providers entirely.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext;
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService;
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InitPayloadBuilderImpl_Factory implements Factory<InitPayloadBuilderImpl> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<A11PrivacyService> privacyServiceProvider;

  private final Provider<A11PublisherProvidedSignalsContext> ppsContextProvider;

  private final Provider<A11TelemetryInstanceProvider> instanceProvider;

  public InitPayloadBuilderImpl_Factory(Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> ppsContextProvider,
      Provider<A11TelemetryInstanceProvider> instanceProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
    this.privacyServiceProvider = privacyServiceProvider;
    this.ppsContextProvider = ppsContextProvider;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public InitPayloadBuilderImpl get() {
    // All four providers are queried on every call, in the order environment info, privacy
    // service, signals context, instance. That order matches newInstance() and the builder's
    // constructor, so it must stay aligned if a parameter is added or moved.
    return newInstance(environmentInfoProvider.get(), privacyServiceProvider.get(), ppsContextProvider.get(), instanceProvider.get());
  }

  public static InitPayloadBuilderImpl_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<A11PrivacyService> privacyServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> ppsContextProvider,
      Provider<A11TelemetryInstanceProvider> instanceProvider) {
    return new InitPayloadBuilderImpl_Factory(environmentInfoProvider, privacyServiceProvider, ppsContextProvider, instanceProvider);
  }

  public static InitPayloadBuilderImpl newInstance(EnvironmentInfo environmentInfo,
      A11PrivacyService privacyService, A11PublisherProvidedSignalsContext ppsContext,
      A11TelemetryInstanceProvider instance) {
    return new InitPayloadBuilderImpl(environmentInfo, privacyService, ppsContext, instance);
  }
}
