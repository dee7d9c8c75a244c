/*
 * Dagger factory that makes a new AdProviderServiceImpl on every get() call, while create()
 * returns one shared factory held lazily in a nested holder class.
 */
package com.elvelin.inventory.navidad.o7.services;

import dagger.internal.Factory;

public final class AdProviderServiceImpl_Factory implements Factory<AdProviderServiceImpl> {
  @Override
  public AdProviderServiceImpl get() {
    return newInstance();
  }

  public static AdProviderServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AdProviderServiceImpl newInstance() {
    return new AdProviderServiceImpl();
  }

  private static final class InstanceHolder {
    private static final AdProviderServiceImpl_Factory INSTANCE = new AdProviderServiceImpl_Factory();
  }
}
