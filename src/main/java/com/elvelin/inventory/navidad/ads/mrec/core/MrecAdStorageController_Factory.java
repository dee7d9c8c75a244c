/*
 * Builds MrecAdStorageController instances for assisted injection. It pairs the AdUnits given at
 * call time with an AppServices fetched from the stored provider on every get.
 */
package com.elvelin.inventory.navidad.ads.mrec.core;

import com.elvelin.inventory.api.core.AdUnits;
import com.elvelin.inventory.navidad.AppServices;

import javax.inject.Provider;

public final class MrecAdStorageController_Factory {
  private final Provider<AppServices> appServicesProvider;

  public MrecAdStorageController_Factory(Provider<AppServices> appServicesProvider) {
    this.appServicesProvider = appServicesProvider;
  }

  public MrecAdStorageController get(AdUnits adUnits) {
    // AppServices is passed first and AdUnits second, the reverse of get's own parameter, to match
    // the controller's constructor.
    return newInstance(appServicesProvider.get(), adUnits);
  }

  public static MrecAdStorageController_Factory create(
      Provider<AppServices> appServicesProvider) {
    return new MrecAdStorageController_Factory(appServicesProvider);
  }

  public static MrecAdStorageController newInstance(AppServices appServices, AdUnits adUnits) {
    return new MrecAdStorageController(appServices, adUnits);
  }
}
