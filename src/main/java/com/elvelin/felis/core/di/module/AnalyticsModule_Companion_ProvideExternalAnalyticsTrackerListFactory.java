/*
 * Yields the list of ExternalAnalyticsTracker objects by calling the module companion's
 * provideExternalAnalyticsTrackerList with a Context and a MembersInjector. The injector is passed
 * along as an object and not applied here. Any field injection of the trackers in the list happens
 * inside that module method.
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;

import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory implements Factory<List<ExternalAnalyticsTracker>> {
  private final Provider<Context> contextProvider;

  /**
   * Held directly rather than behind a Provider, because the injector itself is the dependency
   * handed on to the module method.
   */
  private final MembersInjector<ExternalAnalyticsTracker> membersInjector;

  public AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory(
      Provider<Context> contextProvider,
      MembersInjector<ExternalAnalyticsTracker> membersInjector) {
    this.contextProvider = contextProvider;
    this.membersInjector = membersInjector;
  }

  @Override
  public List<ExternalAnalyticsTracker> get() {
    return provideExternalAnalyticsTrackerList(contextProvider.get(), membersInjector);
  }

  public static AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory create(
      Provider<Context> contextProvider,
      MembersInjector<ExternalAnalyticsTracker> membersInjector) {
    return new AnalyticsModule_Companion_ProvideExternalAnalyticsTrackerListFactory(contextProvider, membersInjector);
  }

  public static List<ExternalAnalyticsTracker> provideExternalAnalyticsTrackerList(Context context,
      MembersInjector<ExternalAnalyticsTracker> membersInjector) {
    // A null list from the module method raises a NullPointerException here, while an empty list
    // passes through unchanged.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.Companion.provideExternalAnalyticsTrackerList(context, membersInjector));
  }
}
