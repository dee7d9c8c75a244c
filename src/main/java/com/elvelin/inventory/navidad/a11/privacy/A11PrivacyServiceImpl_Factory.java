/*
 * Supplies A11PrivacyServiceImpl, which has no dependencies. create returns a single factory
 * shared through InstanceHolder. Every get() returns a newly built service rather than a cached
 * one.
 */
package com.elvelin.inventory.navidad.a11.privacy;

import dagger.internal.Factory;

public final class A11PrivacyServiceImpl_Factory implements Factory<A11PrivacyServiceImpl> {
  @Override
  public A11PrivacyServiceImpl get() {
    return newInstance();
  }

  public static A11PrivacyServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static A11PrivacyServiceImpl newInstance() {
    return new A11PrivacyServiceImpl();
  }

  private static final class InstanceHolder {
    private static final A11PrivacyServiceImpl_Factory INSTANCE = new A11PrivacyServiceImpl_Factory();
  }
}
