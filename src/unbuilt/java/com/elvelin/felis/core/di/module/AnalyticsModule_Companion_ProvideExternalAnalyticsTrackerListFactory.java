package com.elvelin.felis.core.di.module;

import android.content.Context;

import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * Each get() rebuilds the tracker list from the module using the given Context.
 */
public final class AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory implements Factory<List<ExternalAnalyticsTracker>> {
  private final Provider<Context> contextProvider;

  public AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public List<ExternalAnalyticsTracker> get() {
    return provideExternalAnalyticsTrackerList(contextProvider.get());
  }

  public static AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory create(
      Provider<Context> contextProvider) {
    return new AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory(contextProvider);
  }

  public static List<ExternalAnalyticsTracker> provideExternalAnalyticsTrackerList(Context context) {
    // A null list fails fast with a provider error; an empty list is returned as is.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.Companion.provideExternalAnalyticsTrackerList(context));
  }
}
