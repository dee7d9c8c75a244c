/*
 * Builds A11TelemetryInstanceProviderImpl with its SharedPreferences wrapped in a Dagger Lazy, so
 * the preferences are not obtained when the instance is created.
 */
package com.elvelin.inventory.navidad.a11.telemetry.identity;

import android.content.SharedPreferences;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11TelemetryInstanceProviderImpl_Factory implements Factory<A11TelemetryInstanceProviderImpl> {
  private final Provider<SharedPreferences> prefsProvider;

  public A11TelemetryInstanceProviderImpl_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public A11TelemetryInstanceProviderImpl get() {
    // DoubleCheck.lazy calls prefsProvider only on the first Lazy.get and reuses that result
    // afterwards. Each factory get makes a new Lazy, so that caching holds per instance.
    return newInstance(DoubleCheck.lazy(prefsProvider));
  }

  public static A11TelemetryInstanceProviderImpl_Factory create(
      Provider<SharedPreferences> prefsProvider) {
    return new A11TelemetryInstanceProviderImpl_Factory(prefsProvider);
  }

  public static A11TelemetryInstanceProviderImpl newInstance(Lazy<SharedPreferences> prefs) {
    return new A11TelemetryInstanceProviderImpl(prefs);
  }
}
