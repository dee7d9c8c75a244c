/*
 * Builds NimbusJweEncryptor for Dagger from an A11TelemetryPublicKeyProvider, which is taken from
 * the stored provider on each get call and passed to newInstance.
 */
package com.elvelin.inventory.navidad.a11.telemetry.crypto;

import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NimbusJweEncryptor_Factory implements Factory<NimbusJweEncryptor> {
  /**
   * Typed by the A11TelemetryPublicKeyProvider interface rather than an implementation class, so
   * the encryptor receives whichever implementation the graph supplies.
   */
  private final Provider<A11TelemetryPublicKeyProvider> keyProvider;

  public NimbusJweEncryptor_Factory(Provider<A11TelemetryPublicKeyProvider> keyProvider) {
    this.keyProvider = keyProvider;
  }

  @Override
  public NimbusJweEncryptor get() {
    return newInstance(keyProvider.get());
  }

  public static NimbusJweEncryptor_Factory create(
      Provider<A11TelemetryPublicKeyProvider> keyProvider) {
    return new NimbusJweEncryptor_Factory(keyProvider);
  }

  public static NimbusJweEncryptor newInstance(A11TelemetryPublicKeyProvider keyProvider) {
    return new NimbusJweEncryptor(keyProvider);
  }
}
