/*
 * Exposes BannerAdStorageController_Factory through the BannerAdStorageController.Factory
 * interface. Each create(adUnits) is forwarded to the delegate's get(adUnits), so the result is a
 * new controller per call.
 */
package com.elvelin.inventory.navidad.ads.banners.core;

import com.elvelin.inventory.api.core.AdUnits;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class BannerAdStorageController_Factory_Impl implements BannerAdStorageController.Factory {
  private final BannerAdStorageController_Factory delegateFactory;

  BannerAdStorageController_Factory_Impl(BannerAdStorageController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BannerAdStorageController create(AdUnits adUnits) {
    return delegateFactory.get(adUnits);
  }

  /**
   * This static create() overloads the instance create(AdUnits) by parameter type. It wraps a
   * single Impl in an InstanceFactory, so every get() on the returned provider yields that same
   * Impl. createFactoryProvider() does the same but returns a dagger.internal.Provider.
   */
  public static Provider<BannerAdStorageController.Factory> create(
      BannerAdStorageController_Factory delegateFactory) {
    return InstanceFactory.create(new BannerAdStorageController_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<BannerAdStorageController.Factory> createFactoryProvider(
      BannerAdStorageController_Factory delegateFactory) {
    return InstanceFactory.create(new BannerAdStorageController_Factory_Impl(delegateFactory));
  }
}
