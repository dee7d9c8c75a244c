/*
 * Supplies A11TelemetryPublicKeyProviderImpl instances to Dagger: get pulls one A11ConfigService
 * from the stored provider and hands it to newInstance, the single place the constructor is
 * called.
 */
package com.elvelin.inventory.navidad.a11.telemetry.config;

import com.elvelin.inventory.navidad.a11.config.A11ConfigService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11TelemetryPublicKeyProviderImpl_Factory implements Factory<A11TelemetryPublicKeyProviderImpl> {
  private final Provider<A11ConfigService> configServiceProvider;

  public A11TelemetryPublicKeyProviderImpl_Factory(
      Provider<A11ConfigService> configServiceProvider) {
    this.configServiceProvider = configServiceProvider;
  }

  /**
   * No instance is kept here, so two get calls run the constructor twice, and any sharing of the
   * A11ConfigService depends on how its provider is scoped.
   */
  @Override
  public A11TelemetryPublicKeyProviderImpl get() {
    return newInstance(configServiceProvider.get());
  }

  public static A11TelemetryPublicKeyProviderImpl_Factory create(
      Provider<A11ConfigService> configServiceProvider) {
    return new A11TelemetryPublicKeyProviderImpl_Factory(configServiceProvider);
  }

  public static A11TelemetryPublicKeyProviderImpl newInstance(A11ConfigService configService) {
    return new A11TelemetryPublicKeyProviderImpl(configService);
  }
}
