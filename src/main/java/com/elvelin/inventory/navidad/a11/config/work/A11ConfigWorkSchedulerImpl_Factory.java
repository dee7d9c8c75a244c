/*
 * Supplies A11ConfigWorkSchedulerImpl from two inputs. The application Context is resolved right
 * away. The telemetry service is wrapped in a Lazy, so it is only obtained when the scheduler
 * first asks for it.
 */
package com.elvelin.inventory.navidad.a11.config.work;

import android.content.Context;

import com.elvelin.inventory.navidad.a11.telemetry.A11TelemetryService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class A11ConfigWorkSchedulerImpl_Factory implements Factory<A11ConfigWorkSchedulerImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<A11TelemetryService> telemetryServiceProvider;

  public A11ConfigWorkSchedulerImpl_Factory(Provider<Context> appContextProvider,
      Provider<A11TelemetryService> telemetryServiceProvider) {
    this.appContextProvider = appContextProvider;
    this.telemetryServiceProvider = telemetryServiceProvider;
  }

  @Override
  public A11ConfigWorkSchedulerImpl get() {
    // The context is fetched eagerly here. telemetryServiceProvider is only wrapped by
    // DoubleCheck.lazy, which calls it once on the first Lazy.get() and returns the cached
    // instance after that. This method itself never calls telemetryServiceProvider.
    return newInstance(appContextProvider.get(), DoubleCheck.lazy(telemetryServiceProvider));
  }

  public static A11ConfigWorkSchedulerImpl_Factory create(Provider<Context> appContextProvider,
      Provider<A11TelemetryService> telemetryServiceProvider) {
    return new A11ConfigWorkSchedulerImpl_Factory(appContextProvider, telemetryServiceProvider);
  }

  public static A11ConfigWorkSchedulerImpl newInstance(Context appContext,
      Lazy<A11TelemetryService> telemetryService) {
    return new A11ConfigWorkSchedulerImpl(appContext, telemetryService);
  }
}
