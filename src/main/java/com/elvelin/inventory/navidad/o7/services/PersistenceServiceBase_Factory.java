/*
 * Dagger factory that makes a new PersistenceServiceBase on every get() call, while create()
 * returns one shared factory held lazily in a nested holder class.
 */
package com.elvelin.inventory.navidad.o7.services;

import dagger.internal.Factory;

public final class PersistenceServiceBase_Factory implements Factory<PersistenceServiceBase> {
  @Override
  public PersistenceServiceBase get() {
    return newInstance();
  }

  public static PersistenceServiceBase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PersistenceServiceBase newInstance() {
    return new PersistenceServiceBase();
  }

  private static final class InstanceHolder {
    private static final PersistenceServiceBase_Factory INSTANCE = new PersistenceServiceBase_Factory();
  }
}
