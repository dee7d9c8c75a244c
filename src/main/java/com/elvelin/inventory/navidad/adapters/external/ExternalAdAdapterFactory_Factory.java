/*
 * Supplies ExternalAdAdapterFactory objects whose single dependency is AppServices. The
 * constructor and create() only keep the provider. Each get() resolves AppServices through it and
 * hands the result to newInstance(), which constructs a new ExternalAdAdapterFactory every time;
 * nothing is cached between calls.
 */
package com.elvelin.inventory.navidad.adapters.external;

import com.elvelin.inventory.navidad.AppServices;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalAdAdapterFactory_Factory implements Factory<ExternalAdAdapterFactory> {
  private final Provider<AppServices> appServicesProvider;

  public ExternalAdAdapterFactory_Factory(Provider<AppServices> appServicesProvider) {
    this.appServicesProvider = appServicesProvider;
  }

  @Override
  public ExternalAdAdapterFactory get() {
    return newInstance(appServicesProvider.get());
  }

  public static ExternalAdAdapterFactory_Factory create(Provider<AppServices> appServicesProvider) {
    return new ExternalAdAdapterFactory_Factory(appServicesProvider);
  }

  public static ExternalAdAdapterFactory newInstance(AppServices appServices) {
    return new ExternalAdAdapterFactory(appServices);
  }
}
