/*
 * Supplies a ScreenOrientationSensor from UiCoreModule.Companion. It needs no inputs, so one
 * factory object is shared.
 */
package com.elvelin.felis.ui.di;

import com.elvelin.felis.ui.orientation.ScreenOrientationSensor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UiCoreModule_Companion_ProvideScreenOrientationSensorFactory implements Factory<ScreenOrientationSensor> {
  @Override
  public ScreenOrientationSensor get() {
    return provideScreenOrientationSensor();
  }

  public static UiCoreModule_Companion_ProvideScreenOrientationSensorFactory create() {
    // Every call returns the same object. It is created when InstanceHolder is first used, and the
    // JVM's class initialization makes that happen once.
    return InstanceHolder.INSTANCE;
  }

  public static ScreenOrientationSensor provideScreenOrientationSensor() {
    // Calls the module on every get(), so whether sensors are shared depends on the module, not on
    // this factory.
    return Preconditions.checkNotNullFromProvides(UiCoreModule.Companion.provideScreenOrientationSensor());
  }

  private static final class InstanceHolder {
    private static final UiCoreModule_Companion_ProvideScreenOrientationSensorFactory INSTANCE = new UiCoreModule_Companion_ProvideScreenOrientationSensorFactory();
  }
}
