/*
 * Supplies Android SharedPreferences by calling provideAppSharedPreferences on a stored
 * FelisModule instance and rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideAppSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final FelisModule module;

  public FelisModule_ProvideAppSharedPreferencesFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideAppSharedPreferences(module);
  }

  public static FelisModule_ProvideAppSharedPreferencesFactory create(FelisModule module) {
    return new FelisModule_ProvideAppSharedPreferencesFactory(module);
  }

  /**
   * Nothing is cached here; every get asks the module again, so whether callers share one
   * preferences object is decided by the module.
   */
  public static SharedPreferences provideAppSharedPreferences(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppSharedPreferences());
  }
}
