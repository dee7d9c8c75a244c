/*
 * Builds BannerAdContainerChoreographerImpl instances for assisted injection. The caller supplies
 * the AdUnits at call time, while AppServices comes from a stored Provider that is queried again
 * on every get.
 */
package com.elvelin.inventory.navidad.ads.banners.ui;

import com.elvelin.inventory.api.core.AdUnits;
import com.elvelin.inventory.navidad.AppServices;

import javax.inject.Provider;

public final class BannerAdContainerChoreographerImpl_Factory {
  private final Provider<AppServices> appServicesProvider;

  public BannerAdContainerChoreographerImpl_Factory(Provider<AppServices> appServicesProvider) {
    this.appServicesProvider = appServicesProvider;
  }

  public BannerAdContainerChoreographerImpl get(AdUnits adUnits) {
    // Each call builds a new choreographer. Whether the AppServices passed in is shared depends on
    // how its provider is scoped.
    return newInstance(adUnits, appServicesProvider.get());
  }

  public static BannerAdContainerChoreographerImpl_Factory create(
      Provider<AppServices> appServicesProvider) {
    return new BannerAdContainerChoreographerImpl_Factory(appServicesProvider);
  }

  public static BannerAdContainerChoreographerImpl newInstance(AdUnits adUnits,
      AppServices appServices) {
    return new BannerAdContainerChoreographerImpl(adUnits, appServices);
  }
}
