/*
 * Dagger factory that makes a new LegislationServiceImpl on every get() call, while create()
 * returns one shared factory held lazily in a nested holder class.
 */
package com.elvelin.inventory.navidad.o7.services;

import dagger.internal.Factory;

public final class LegislationServiceImpl_Factory implements Factory<LegislationServiceImpl> {
  @Override
  public LegislationServiceImpl get() {
    return newInstance();
  }

  public static LegislationServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LegislationServiceImpl newInstance() {
    return new LegislationServiceImpl();
  }

  private static final class InstanceHolder {
    private static final LegislationServiceImpl_Factory INSTANCE = new LegislationServiceImpl_Factory();
  }
}
