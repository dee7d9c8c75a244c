/*
 * Supplies a CountryManager by calling provideCountryManager on a stored FelisModule instance and
 * rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.countrymanager.CountryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideCountryManagerFactory implements Factory<CountryManager> {
  private final FelisModule module;

  public FelisModule_ProvideCountryManagerFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public CountryManager get() {
    return provideCountryManager(module);
  }

  public static FelisModule_ProvideCountryManagerFactory create(FelisModule module) {
    return new FelisModule_ProvideCountryManagerFactory(module);
  }

  /**
   * Each call asks the module again; checkNotNullFromProvides turns a null return into a
   * NullPointerException, so callers never receive null.
   */
  public static CountryManager provideCountryManager(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCountryManager());
  }
}
