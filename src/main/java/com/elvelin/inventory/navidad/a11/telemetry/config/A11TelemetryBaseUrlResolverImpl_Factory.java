/*
 * Builds A11TelemetryBaseUrlResolverImpl for Dagger. create wraps the A11ConfigService provider,
 * and get asks that provider for a service and passes it to newInstance, which calls the
 * constructor. The factory caches nothing, so each get call yields a new resolver.
 */
package com.elvelin.inventory.navidad.a11.telemetry.config;

import com.elvelin.inventory.navidad.a11.config.A11ConfigService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11TelemetryBaseUrlResolverImpl_Factory implements Factory<A11TelemetryBaseUrlResolverImpl> {
  /**
   * Stored only; it is read on each get call, never when the factory is constructed.
   */
  private final Provider<A11ConfigService> configServiceProvider;

  public A11TelemetryBaseUrlResolverImpl_Factory(Provider<A11ConfigService> configServiceProvider) {
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public A11TelemetryBaseUrlResolverImpl get() {
    return newInstance(configServiceProvider.get());
  }

  public static A11TelemetryBaseUrlResolverImpl_Factory create(
      Provider<A11ConfigService> configServiceProvider) {
    return new A11TelemetryBaseUrlResolverImpl_Factory(configServiceProvider);
  }

  public static A11TelemetryBaseUrlResolverImpl newInstance(A11ConfigService configService) {
    return new A11TelemetryBaseUrlResolverImpl(configService);
  }
}
