/*
 * Supplies RtbAdAdapterFactory objects built from one AppServices dependency. The provider is only
 * stored at construction and is read in get(). So each get() resolves AppServices anew and builds
 * a new RtbAdAdapterFactory through newInstance(), which callers holding an AppServices can also
 * use directly.
 */
package com.elvelin.inventory.navidad.adapters.rtb;

import com.elvelin.inventory.navidad.AppServices;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtbAdAdapterFactory_Factory implements Factory<RtbAdAdapterFactory> {
  private final Provider<AppServices> appServicesProvider;

  public RtbAdAdapterFactory_Factory(Provider<AppServices> appServicesProvider) {
    this.appServicesProvider = appServicesProvider;
  }

  @Override
  public RtbAdAdapterFactory get() {
    return newInstance(appServicesProvider.get());
  }

  public static RtbAdAdapterFactory_Factory create(Provider<AppServices> appServicesProvider) {
    return new RtbAdAdapterFactory_Factory(appServicesProvider);
  }

  public static RtbAdAdapterFactory newInstance(AppServices appServices) {
    return new RtbAdAdapterFactory(appServices);
  }
}
