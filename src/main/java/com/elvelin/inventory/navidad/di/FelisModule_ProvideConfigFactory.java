/*
 * Supplies a Config object by calling provideConfig on a stored FelisModule instance and rejecting
 * a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.config.Config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideConfigFactory implements Factory<Config> {
  private final FelisModule module;

  public FelisModule_ProvideConfigFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public Config get() {
    return provideConfig(module);
  }

  public static FelisModule_ProvideConfigFactory create(FelisModule module) {
    return new FelisModule_ProvideConfigFactory(module);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so callers
   * never receive a null Config.
   */
  public static Config provideConfig(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfig());
  }
}
