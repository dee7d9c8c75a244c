/*
 * Assembles LifecyclePayloadBuilderImpl for Dagger from an EnvironmentInfo, an A11ConfigService,
 * an A11PublisherProvidedSignalsContext and an A11TelemetryInstanceProvider. create stores four
 * providers, and get resolves each once per call and hands them to newInstance, which passes them
 * to the constructor unchanged. Every get builds a new builder object.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.inventory.navidad.a11.config.A11ConfigService;
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext;
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LifecyclePayloadBuilderImpl_Factory implements Factory<LifecyclePayloadBuilderImpl> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  private final Provider<A11ConfigService> configServiceProvider;

  private final Provider<A11PublisherProvidedSignalsContext> ppsContextProvider;

  /**
   * Typed by the A11TelemetryInstanceProvider interface, not by A11TelemetryInstanceProviderImpl.
   * Unlike that class's own factory, this one resolves its dependency eagerly in get rather than
   * through a Lazy.
   */
  private final Provider<A11TelemetryInstanceProvider> instanceProvider;

  public LifecyclePayloadBuilderImpl_Factory(Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> ppsContextProvider,
      Provider<A11TelemetryInstanceProvider> instanceProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
    this.configServiceProvider = configServiceProvider;
    this.ppsContextProvider = ppsContextProvider;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public LifecyclePayloadBuilderImpl get() {
    // All four providers run before the constructor does, so if any of them throws, no builder is
    // created and the later providers are not asked.
    return newInstance(environmentInfoProvider.get(), configServiceProvider.get(), ppsContextProvider.get(), instanceProvider.get());
  }

  public static LifecyclePayloadBuilderImpl_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<A11ConfigService> configServiceProvider,
      Provider<A11PublisherProvidedSignalsContext> ppsContextProvider,
      Provider<A11TelemetryInstanceProvider> instanceProvider) {
    return new LifecyclePayloadBuilderImpl_Factory(environmentInfoProvider, configServiceProvider, ppsContextProvider, instanceProvider);
  }

  /**
   * The parameter types are distinct, so a wrong argument order fails to compile.
   */
  public static LifecyclePayloadBuilderImpl newInstance(EnvironmentInfo environmentInfo,
      A11ConfigService configService, A11PublisherProvidedSignalsContext ppsContext,
      A11TelemetryInstanceProvider instanceProvider) {
    return new LifecyclePayloadBuilderImpl(environmentInfo, configService, ppsContext, instanceProvider);
  }
}
