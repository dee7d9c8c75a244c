/*
 * Supplies A11SafeAreaServiceImpl with no dependencies. create hands back the single factory kept
 * in InstanceHolder. Each get() goes through newInstance to build a fresh service.
 */
package com.elvelin.inventory.navidad.a11.insets;

import dagger.internal.Factory;

public final class A11SafeAreaServiceImpl_Factory implements Factory<A11SafeAreaServiceImpl> {
  @Override
  public A11SafeAreaServiceImpl get() {
    return newInstance();
  }

  public static A11SafeAreaServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static A11SafeAreaServiceImpl newInstance() {
    return new A11SafeAreaServiceImpl();
  }

  private static final class InstanceHolder {
    private static final A11SafeAreaServiceImpl_Factory INSTANCE = new A11SafeAreaServiceImpl_Factory();
  }
}
