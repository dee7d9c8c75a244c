/*
 * Exposes the Analytics binding. It passes an AnalyticsInternal from its provider to the module
 * companion's provideAnalytics and returns the result.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.analytics.Analytics;
import com.elvelin.felis.core.analytics.AnalyticsInternal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_Companion_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final Provider<AnalyticsInternal> analyticsInternalProvider;

  public AnalyticsModule_Companion_ProvideAnalyticsFactory(
      Provider<AnalyticsInternal> analyticsInternalProvider) {
    this.analyticsInternalProvider = analyticsInternalProvider;
  }

  @Override
  public Analytics get() {
    return provideAnalytics(analyticsInternalProvider.get());
  }

  public static AnalyticsModule_Companion_ProvideAnalyticsFactory create(
      Provider<AnalyticsInternal> analyticsInternalProvider) {
    return new AnalyticsModule_Companion_ProvideAnalyticsFactory(analyticsInternalProvider);
  }

  public static Analytics provideAnalytics(AnalyticsInternal analyticsInternal) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null. A
    // null Analytics therefore fails here, at the point of provision, rather than later in a
    // dependent.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.Companion.provideAnalytics(analyticsInternal));
  }
}
