/*
 * Hands out a new MemoryCacheImpl on every get() from a factory that holds no state and is shared.
 */
package com.elvelin.felis.core.networking.cache;

import dagger.internal.Factory;

public final class MemoryCacheImpl_Factory implements Factory<MemoryCacheImpl> {
  @Override
  public MemoryCacheImpl get() {
    return newInstance();
  }

  public static MemoryCacheImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MemoryCacheImpl newInstance() {
    return new MemoryCacheImpl();
  }

  /**
   * Class-loading rules create INSTANCE once, on the first create() call, without explicit
   * locking.
   */
  private static final class InstanceHolder {
    private static final MemoryCacheImpl_Factory INSTANCE = new MemoryCacheImpl_Factory();
  }
}
