/*
 * Adapts AdStorageControllerImpl_Factory to the AdStorageControllerImpl.Factory interface, so a
 * caller can pass an AdUnits at creation time and get a new controller from the wrapped factory.
 * Both static methods put a fresh adapter inside a Dagger InstanceFactory, which then returns that
 * one adapter on every get.
 */
package com.elvelin.inventory.navidad.core.storage;

import com.elvelin.inventory.api.core.AdUnits;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class AdStorageControllerImpl_Factory_Impl implements AdStorageControllerImpl.Factory {
  private final AdStorageControllerImpl_Factory delegateFactory;

  AdStorageControllerImpl_Factory_Impl(AdStorageControllerImpl_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AdStorageControllerImpl create(AdUnits adUnit) {
    return delegateFactory.get(adUnit);
  }

  public static Provider<AdStorageControllerImpl.Factory> create(
      AdStorageControllerImpl_Factory delegateFactory) {
    return InstanceFactory.create(new AdStorageControllerImpl_Factory_Impl(delegateFactory));
  }

  /**
   * Does the same as create, but is typed to Dagger's own Provider interface; each call builds a
   * separate adapter.
   */
  public static dagger.internal.Provider<AdStorageControllerImpl.Factory> createFactoryProvider(
      AdStorageControllerImpl_Factory delegateFactory) {
    return InstanceFactory.create(new AdStorageControllerImpl_Factory_Impl(delegateFactory));
  }
}
