/*
 * Yields the ExternalAnalyticsTracker list through the static
 * AnalyticsModule.provideExternalAnalyticsTrackerList, passing it a Context and the
 * MembersInjector. The injector is handed over as an object and not run here. Any injection of the
 * listed trackers is left to the module method.
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;

import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideExternalAnalyticsTrackerListFactory implements Factory<List<ExternalAnalyticsTracker>> {
  private final Provider<Context> contextProvider;

  /**
   * Stored as the injector itself rather than as a Provider, because the module method receives
   * the injector and not trackers that have already been injected.
   */
  private final MembersInjector<ExternalAnalyticsTracker> membersInjector;

  public AnalyticsModule_ProvideExternalAnalyticsTrackerListFactory(
      Provider<Context> contextProvider,
      MembersInjector<ExternalAnalyticsTracker> membersInjector) {
    this.contextProvider = contextProvider;
    this.membersInjector = membersInjector;
  }

  @Override
  public List<ExternalAnalyticsTracker> get() {
    return provideExternalAnalyticsTrackerList(contextProvider.get(), membersInjector);
  }

  public static AnalyticsModule_ProvideExternalAnalyticsTrackerListFactory create(
      Provider<Context> contextProvider,
      MembersInjector<ExternalAnalyticsTracker> membersInjector) {
    return new AnalyticsModule_ProvideExternalAnalyticsTrackerListFactory(contextProvider, membersInjector);
  }

  public static List<ExternalAnalyticsTracker> provideExternalAnalyticsTrackerList(Context context,
      MembersInjector<ExternalAnalyticsTracker> membersInjector) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null. An empty
    // list is accepted as is.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.provideExternalAnalyticsTrackerList(context, membersInjector));
  }
}
