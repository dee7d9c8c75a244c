/*
 * Supplies ServiceDiscoveryImpl objects, which need no dependencies; each get() or newInstance()
 * call builds a new one.
 */
package com.elvelin.felis.core.networking.servicediscovery;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ServiceDiscoveryImpl_Factory implements Factory<ServiceDiscoveryImpl> {
  @Override
  public ServiceDiscoveryImpl get() {
    return newInstance();
  }

  public static ServiceDiscoveryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ServiceDiscoveryImpl newInstance() {
    return new ServiceDiscoveryImpl();
  }

  // The JVM runs this initializer once, the first time create() reads it, so every create() call
  // returns the same factory.
  private static final class InstanceHolder {
    private static final ServiceDiscoveryImpl_Factory INSTANCE = new ServiceDiscoveryImpl_Factory();
  }
}
