/*
 * Supplies an Analytics object by calling provideAnalytics on a stored FelisModule instance and
 * rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final FelisModule module;

  public FelisModule_ProvideAnalyticsFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public Analytics get() {
    return provideAnalytics(module);
  }

  public static FelisModule_ProvideAnalyticsFactory create(FelisModule module) {
    return new FelisModule_ProvideAnalyticsFactory(module);
  }

  /**
   * Each call asks the module again, so whether callers share one Analytics depends on the module
   * and on any scoping around this factory.
   */
  public static Analytics provideAnalytics(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAnalytics());
  }
}
