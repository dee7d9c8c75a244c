/*
 * Adapts NonFullscreenContainerDisplayStateController_Factory to the controller's nested Factory
 * interface, so callers can pass an AdUnits value when they ask for a controller. create(AdUnits)
 * forwards to the delegate's get. The two static methods each wrap a new adapter in an
 * InstanceFactory so that it can be injected as a provider.
 */
package com.elvelin.inventory.navidad.core.common.running;

import com.elvelin.inventory.api.core.AdUnits;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NonFullscreenContainerDisplayStateController_Factory_Impl implements NonFullscreenContainerDisplayStateController.Factory {
  private final NonFullscreenContainerDisplayStateController_Factory delegateFactory;

  NonFullscreenContainerDisplayStateController_Factory_Impl(
      NonFullscreenContainerDisplayStateController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NonFullscreenContainerDisplayStateController create(AdUnits adUnits) {
    return delegateFactory.get(adUnits);
  }

  public static Provider<NonFullscreenContainerDisplayStateController.Factory> create(
      NonFullscreenContainerDisplayStateController_Factory delegateFactory) {
    return InstanceFactory.create(new NonFullscreenContainerDisplayStateController_Factory_Impl(delegateFactory));
  }

  // Does the same as create(delegateFactory) but is typed as dagger.internal.Provider, and each
  // call builds its own adapter around the given delegate.
  public static dagger.internal.Provider<NonFullscreenContainerDisplayStateController.Factory> createFactoryProvider(
      NonFullscreenContainerDisplayStateController_Factory delegateFactory) {
    return InstanceFactory.create(new NonFullscreenContainerDisplayStateController_Factory_Impl(delegateFactory));
  }
}
