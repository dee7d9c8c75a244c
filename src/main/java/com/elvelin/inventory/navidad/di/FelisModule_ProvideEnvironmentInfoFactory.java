/*
 * Supplies an EnvironmentInfo object by calling provideEnvironmentInfo on a stored FelisModule
 * instance and rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideEnvironmentInfoFactory implements Factory<EnvironmentInfo> {
  private final FelisModule module;

  public FelisModule_ProvideEnvironmentInfoFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public EnvironmentInfo get() {
    return provideEnvironmentInfo(module);
  }

  public static FelisModule_ProvideEnvironmentInfoFactory create(FelisModule module) {
    return new FelisModule_ProvideEnvironmentInfoFactory(module);
  }

  /**
   * Each call asks the module again; checkNotNullFromProvides turns a null return into a
   * NullPointerException instead of passing it on.
   */
  public static EnvironmentInfo provideEnvironmentInfo(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEnvironmentInfo());
  }
}
