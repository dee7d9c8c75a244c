/*
 * Lets callers depend on the MrecAdContainerChoreographer.Factory interface, while construction
 * stays in the stateless delegate factory, whose get builds a new choreographer for each create
 * call.
 */
package com.elvelin.inventory.navidad.ads.mrec.ui;

import com.elvelin.inventory.api.core.AdUnits;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class MrecAdContainerChoreographer_Factory_Impl implements MrecAdContainerChoreographer.Factory {
  private final MrecAdContainerChoreographer_Factory delegateFactory;

  MrecAdContainerChoreographer_Factory_Impl(MrecAdContainerChoreographer_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public MrecAdContainerChoreographer create(AdUnits adUnits) {
    return delegateFactory.get(adUnits);
  }

  /**
   * Wrapping the adapter in an InstanceFactory means the returned Provider yields this one adapter
   * on every get instead of building a new one. createFactoryProvider below does the same but
   * returns Dagger's own Provider type.
   */
  public static Provider<MrecAdContainerChoreographer.Factory> create(
      MrecAdContainerChoreographer_Factory delegateFactory) {
    return InstanceFactory.create(new MrecAdContainerChoreographer_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<MrecAdContainerChoreographer.Factory> createFactoryProvider(
      MrecAdContainerChoreographer_Factory delegateFactory) {
    return InstanceFactory.create(new MrecAdContainerChoreographer_Factory_Impl(delegateFactory));
  }
}
