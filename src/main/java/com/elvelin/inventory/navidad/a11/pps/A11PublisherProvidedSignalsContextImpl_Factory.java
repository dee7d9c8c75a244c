/*
 * Supplies A11PublisherProvidedSignalsContextImpl, which needs no dependencies, so each get() just
 * constructs a new one through newInstance.
 */
package com.elvelin.inventory.navidad.a11.pps;

import dagger.internal.Factory;

public final class A11PublisherProvidedSignalsContextImpl_Factory implements Factory<A11PublisherProvidedSignalsContextImpl> {
  @Override
  public A11PublisherProvidedSignalsContextImpl get() {
    return newInstance();
  }

  public static A11PublisherProvidedSignalsContextImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static A11PublisherProvidedSignalsContextImpl newInstance() {
    return new A11PublisherProvidedSignalsContextImpl();
  }

  /**
   * Keeping INSTANCE in a nested class delays its creation until create first runs. Class
   * initialization makes that creation happen only once.
   */
  private static final class InstanceHolder {
    private static final A11PublisherProvidedSignalsContextImpl_Factory INSTANCE = new A11PublisherProvidedSignalsContextImpl_Factory();
  }
}
