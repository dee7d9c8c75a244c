/*
 * Supplies ConfigImpl objects with no dependencies. create() always returns the one shared
 * factory, but each get() constructs a new ConfigImpl.
 */
package com.elvelin.felis.core.config;

import dagger.internal.Factory;

public final class ConfigImpl_Factory implements Factory<ConfigImpl> {
  @Override
  public ConfigImpl get() {
    return newInstance();
  }

  public static ConfigImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConfigImpl newInstance() {
    return new ConfigImpl();
  }

  private static final class InstanceHolder {
    private static final ConfigImpl_Factory INSTANCE = new ConfigImpl_Factory();
  }
}
