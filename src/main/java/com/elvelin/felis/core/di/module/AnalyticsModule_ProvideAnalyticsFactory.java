/*
 * Exposes the Analytics binding through the static AnalyticsModule.provideAnalytics rather than
 * through its companion. On each get(), it feeds that method an AnalyticsInternal drawn from the
 * provider.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.analytics.Analytics;
import com.elvelin.felis.core.analytics.AnalyticsInternal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final Provider<AnalyticsInternal> analyticsInternalProvider;

  public AnalyticsModule_ProvideAnalyticsFactory(
      Provider<AnalyticsInternal> analyticsInternalProvider) {
    this.analyticsInternalProvider = analyticsInternalProvider;
  }

  @Override
  public Analytics get() {
    return provideAnalytics(analyticsInternalProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticsFactory create(
      Provider<AnalyticsInternal> analyticsInternalProvider) {
    return new AnalyticsModule_ProvideAnalyticsFactory(analyticsInternalProvider);
  }

  public static Analytics provideAnalytics(AnalyticsInternal analyticsInternal) {
    // A null return from the module method is turned into a NullPointerException here instead of
    // being handed to a dependent.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.provideAnalytics(analyticsInternal));
  }
}
