/*
 * Supplies ExternalBiddingAdAdapterFactory objects that depend only on AppServices. The provider
 * is held until get(), which resolves AppServices at that moment and constructs a new
 * ExternalBiddingAdAdapterFactory. This happens on each call, not once per factory.
 */
package com.elvelin.inventory.navidad.adapters.bidding;

import com.elvelin.inventory.navidad.AppServices;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalBiddingAdAdapterFactory_Factory implements Factory<ExternalBiddingAdAdapterFactory> {
  private final Provider<AppServices> appServicesProvider;

  public ExternalBiddingAdAdapterFactory_Factory(Provider<AppServices> appServicesProvider) {
    this.appServicesProvider = appServicesProvider;
  }

  @Override
  public ExternalBiddingAdAdapterFactory get() {
    // Because the provider is read here and not in the constructor, the AppServices used is
    // whatever the provider yields at call time.
    return newInstance(appServicesProvider.get());
  }

  public static ExternalBiddingAdAdapterFactory_Factory create(
      Provider<AppServices> appServicesProvider) {
    return new ExternalBiddingAdAdapterFactory_Factory(appServicesProvider);
  }

  public static ExternalBiddingAdAdapterFactory newInstance(AppServices appServices) {
    return new ExternalBiddingAdAdapterFactory(appServices);
  }
}
