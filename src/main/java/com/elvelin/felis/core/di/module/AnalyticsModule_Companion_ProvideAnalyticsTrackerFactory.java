/*
 * Obtains an AnalyticsTracker by giving the Context from its provider to the module companion's
 * provideAnalyticsTracker. Each get() calls the module method again.
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;

import com.elvelin.felis.core.analytics.tracker.AnalyticsTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsModule_Companion_ProvideAnalyticsTrackerFactory implements Factory<AnalyticsTracker> {
  private final Provider<Context> contextProvider;

  public AnalyticsModule_Companion_ProvideAnalyticsTrackerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    return provideAnalyticsTracker(contextProvider.get());
  }

  public static AnalyticsModule_Companion_ProvideAnalyticsTrackerFactory create(
      Provider<Context> contextProvider) {
    return new AnalyticsModule_Companion_ProvideAnalyticsTrackerFactory(contextProvider);
  }

  public static AnalyticsTracker provideAnalyticsTracker(Context context) {
    // Unlike the other provide methods in this package, the result is returned with no null check.
    // Whatever the module method returns, null included, reaches the caller.
    return AnalyticsModule.Companion.provideAnalyticsTracker(context);
  }
}
