/*
 * Supplies AppLifecycleProviderImpl objects through one shared factory object that has no fields,
 * and get builds a fresh provider on each call with the no-argument constructor.
 */
package com.elvelin.inventory.navidad.core.common;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppLifecycleProviderImpl_Factory implements Factory<AppLifecycleProviderImpl> {
  @Override
  public AppLifecycleProviderImpl get() {
    return newInstance();
  }

  public static AppLifecycleProviderImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppLifecycleProviderImpl newInstance() {
    return new AppLifecycleProviderImpl();
  }

  // The holder class builds INSTANCE the first time create reads it, and JVM class initialization
  // runs that step once.
  private static final class InstanceHolder {
    private static final AppLifecycleProviderImpl_Factory INSTANCE = new AppLifecycleProviderImpl_Factory();
  }
}
