/*
 * Provides an AnalyticsTracker by passing the provider's Context to the static
 * AnalyticsModule.provideAnalyticsTracker, once per get().
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;

import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideAnalyticsTrackerFactory implements Factory<AnalyticsTracker> {
  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideAnalyticsTrackerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    return provideAnalyticsTracker(contextProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticsTrackerFactory create(
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideAnalyticsTrackerFactory(contextProvider);
  }

  public static AnalyticsTracker provideAnalyticsTracker(Context context) {
    // No null check wraps this call, so a null tracker from the module method is returned to the
    // caller unchanged.
    return AnalyticsModule.provideAnalyticsTracker(context);
  }
}
