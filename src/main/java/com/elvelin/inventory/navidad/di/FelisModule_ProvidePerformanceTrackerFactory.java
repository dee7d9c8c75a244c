/*
 * Supplies a PerformanceTracker by calling providePerformanceTracker on a stored FelisModule
 * instance and rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.performance.PerformanceTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvidePerformanceTrackerFactory implements Factory<PerformanceTracker> {
  private final FelisModule module;

  public FelisModule_ProvidePerformanceTrackerFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public PerformanceTracker get() {
    return providePerformanceTracker(module);
  }

  public static FelisModule_ProvidePerformanceTrackerFactory create(FelisModule module) {
    return new FelisModule_ProvidePerformanceTrackerFactory(module);
  }

  /**
   * Each call asks the module again, so whether callers share one tracker is decided there; a null
   * return becomes a NullPointerException.
   */
  public static PerformanceTracker providePerformanceTracker(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePerformanceTracker());
  }
}
