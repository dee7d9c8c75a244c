/*
 * Supplies ApplicationStateImpl objects through a factory with no arguments. create() returns one
 * shared factory, held in a nested class the JVM initializes on first use, while each get() still
 * builds a new object.
 */
package com.elvelin.felis.core.applicationstate;

import dagger.internal.Factory;

public final class ApplicationStateImpl_Factory implements Factory<ApplicationStateImpl> {
  @Override
  public ApplicationStateImpl get() {
    return newInstance();
  }

  public static ApplicationStateImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApplicationStateImpl newInstance() {
    return new ApplicationStateImpl();
  }

  private static final class InstanceHolder {
    private static final ApplicationStateImpl_Factory INSTANCE = new ApplicationStateImpl_Factory();
  }
}
