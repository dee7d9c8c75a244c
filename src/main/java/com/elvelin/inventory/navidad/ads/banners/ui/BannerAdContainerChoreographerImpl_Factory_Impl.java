/*
 * Adapts the delegate factory to the BannerAdContainerChoreographerImpl.Factory interface, so each
 * create(adUnits) call yields a new choreographer built by delegateFactory.get. Both static
 * methods wrap one adapter in an InstanceFactory, which gives a Provider that returns that same
 * adapter every time. The two methods differ only in the Provider type they return.
 */
package com.elvelin.inventory.navidad.ads.banners.ui;

import com.elvelin.inventory.api.core.AdUnits;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class BannerAdContainerChoreographerImpl_Factory_Impl implements BannerAdContainerChoreographerImpl.Factory {
  private final BannerAdContainerChoreographerImpl_Factory delegateFactory;

  /**
   * The constructor is package-private, so outside code obtains an adapter only through the static
   * create methods.
   */
  BannerAdContainerChoreographerImpl_Factory_Impl(
      BannerAdContainerChoreographerImpl_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BannerAdContainerChoreographerImpl create(AdUnits adUnits) {
    return delegateFactory.get(adUnits);
  }

  public static Provider<BannerAdContainerChoreographerImpl.Factory> create(
      BannerAdContainerChoreographerImpl_Factory delegateFactory) {
    return InstanceFactory.create(new BannerAdContainerChoreographerImpl_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<BannerAdContainerChoreographerImpl.Factory> createFactoryProvider(
      BannerAdContainerChoreographerImpl_Factory delegateFactory) {
    return InstanceFactory.create(new BannerAdContainerChoreographerImpl_Factory_Impl(delegateFactory));
  }
}
