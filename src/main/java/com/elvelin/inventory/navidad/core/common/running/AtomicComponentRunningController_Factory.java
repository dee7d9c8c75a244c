/*
 * Hands out AtomicComponentRunningController objects through one shared factory that has no
 * fields, and get and newInstance both call the no-argument constructor, so each call yields a
 * separate controller.
 */
package com.elvelin.inventory.navidad.core.common.running;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AtomicComponentRunningController_Factory implements Factory<AtomicComponentRunningController> {
  @Override
  public AtomicComponentRunningController get() {
    return newInstance();
  }

  public static AtomicComponentRunningController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AtomicComponentRunningController newInstance() {
    return new AtomicComponentRunningController();
  }

  // INSTANCE is built lazily, when create first reads it, through JVM class initialization.
  private static final class InstanceHolder {
    private static final AtomicComponentRunningController_Factory INSTANCE = new AtomicComponentRunningController_Factory();
  }
}
