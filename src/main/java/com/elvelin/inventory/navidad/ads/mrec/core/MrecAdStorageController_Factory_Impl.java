/*
 * Exposes MrecAdStorageController_Factory through the MrecAdStorageController.Factory interface.
 * Its create forwards adUnits to the delegate's get, which builds a new controller on each call.
 * Both static methods wrap a single adapter in an InstanceFactory, so the returned Provider hands
 * back that one adapter on every get. Only the declared Provider type differs between them.
 */
package com.elvelin.inventory.navidad.ads.mrec.core;

import com.elvelin.inventory.api.core.AdUnits;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class MrecAdStorageController_Factory_Impl implements MrecAdStorageController.Factory {
  private final MrecAdStorageController_Factory delegateFactory;

  MrecAdStorageController_Factory_Impl(MrecAdStorageController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MrecAdStorageController create(AdUnits adUnits) {
    return delegateFactory.get(adUnits);
  }

  public static Provider<MrecAdStorageController.Factory> create(
      MrecAdStorageController_Factory delegateFactory) {
    return InstanceFactory.create(new MrecAdStorageController_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<MrecAdStorageController.Factory> createFactoryProvider(
      MrecAdStorageController_Factory delegateFactory) {
    return InstanceFactory.create(new MrecAdStorageController_Factory_Impl(delegateFactory));
  }
}
