/*
 * Supplies A11DevelopmentModeServiceImpl, which takes no dependencies. create always returns one
 * shared factory held in a nested class, while get() builds a new service on each call.
 */
package com.elvelin.inventory.navidad.a11.dev;

import dagger.internal.Factory;

public final class A11DevelopmentModeServiceImpl_Factory implements Factory<A11DevelopmentModeServiceImpl> {
  @Override
  public A11DevelopmentModeServiceImpl get() {
    return newInstance();
  }

  public static A11DevelopmentModeServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static A11DevelopmentModeServiceImpl newInstance() {
    return new A11DevelopmentModeServiceImpl();
  }

  private static final class InstanceHolder {
    private static final A11DevelopmentModeServiceImpl_Factory INSTANCE = new A11DevelopmentModeServiceImpl_Factory();
  }
}
