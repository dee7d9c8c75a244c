/*
 * Supplies ScreenOrientationSensorImpl objects: create always returns one shared factory, built
 * lazily by its holder class on first use, and each get call builds a new sensor with the
 * no-argument constructor.
 */
package com.elvelin.felis.ui.orientation;

import dagger.internal.Factory;

public final class ScreenOrientationSensorImpl_Factory implements Factory<ScreenOrientationSensorImpl> {
  @Override
  public ScreenOrientationSensorImpl get() {
    return newInstance();
  }

  public static ScreenOrientationSensorImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScreenOrientationSensorImpl newInstance() {
    return new ScreenOrientationSensorImpl();
  }

  private static final class InstanceHolder {
    private static final ScreenOrientationSensorImpl_Factory INSTANCE = new ScreenOrientationSensorImpl_Factory();
  }
}
