/*
 * Builds BannerAdStorageController objects from two injected dependencies, AppServices and a
 * ConnectivityObserver, plus an AdUnits value that the caller passes in. Because get() needs that
 * caller-supplied argument, this class does not implement Factory and cannot act as a plain
 * provider. BannerAdStorageController_Factory_Impl wraps it behind
 * BannerAdStorageController.Factory.
 */
package com.elvelin.inventory.navidad.ads.banners.core;

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;
import com.elvelin.inventory.api.core.AdUnits;
import com.elvelin.inventory.navidad.AppServices;

import javax.inject.Provider;

public final class BannerAdStorageController_Factory {
  private final Provider<AppServices> appServicesProvider;

  private final Provider<ConnectivityObserver> connectivityObserverProvider;

  public BannerAdStorageController_Factory(Provider<AppServices> appServicesProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    this.appServicesProvider = appServicesProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
  }

  /**
   * The two provider values are resolved on each call, and adUnits is passed through unchanged as
   * the last constructor argument. For example, two calls with different AdUnits yield two
   * separate controllers, each built from the providers' values at that time.
   */
  public BannerAdStorageController get(AdUnits adUnits) {
    return newInstance(appServicesProvider.get(), connectivityObserverProvider.get(), adUnits);
  }

  public static BannerAdStorageController_Factory create(
      Provider<AppServices> appServicesProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    return new BannerAdStorageController_Factory(appServicesProvider, connectivityObserverProvider);
  }

  public static BannerAdStorageController newInstance(AppServices appServices,
      ConnectivityObserver connectivityObserver, AdUnits adUnits) {
    return new BannerAdStorageController(appServices, connectivityObserver, adUnits);
  }
}
