/*
 * Supplies FailurePayloadBuilderImpl instances assembled from an EnvironmentInfo, an
 * A11PublisherProvidedSignalsContext and an A11TelemetryInstanceProvider. The constructor and
 * create() only capture the three providers. Each get() then reads all three and passes them to
 * newInstance(), which constructs a fresh builder. Nothing is cached here, so any sharing of the
 * dependency objects depends on how each provider is bound.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext;
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FailurePayloadBuilderImpl_Factory implements Factory<FailurePayloadBuilderImpl> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<A11PublisherProvidedSignalsContext> ppsContextProvider;

  private final Provider<A11TelemetryInstanceProvider> instanceProvider;

  public FailurePayloadBuilderImpl_Factory(Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<A11PublisherProvidedSignalsContext> ppsContextProvider,
      Provider<A11TelemetryInstanceProvider> instanceProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
    this.ppsContextProvider = ppsContextProvider;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public FailurePayloadBuilderImpl get() {
    // The providers are read in the same order as newInstance()'s parameters and the builder's
    // constructor. Adding or reordering a dependency means changing all three places together.
    return newInstance(environmentInfoProvider.get(), ppsContextProvider.get(), instanceProvider.get());
  }

  public static FailurePayloadBuilderImpl_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<A11PublisherProvidedSignalsContext> ppsContextProvider,
      Provider<A11TelemetryInstanceProvider> instanceProvider) {
    return new FailurePayloadBuilderImpl_Factory(environmentInfoProvider, ppsContextProvider, instanceProvider);
  }

  public static FailurePayloadBuilderImpl newInstance(EnvironmentInfo environmentInfo,
      A11PublisherProvidedSignalsContext ppsContext, A11TelemetryInstanceProvider instance) {
    return new FailurePayloadBuilderImpl(environmentInfo, ppsContext, instance);
  }
}
