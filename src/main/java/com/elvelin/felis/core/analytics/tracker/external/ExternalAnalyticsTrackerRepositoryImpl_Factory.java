/*
 * Builds ExternalAnalyticsTrackerRepositoryImpl instances for the dependency graph. Each one gets
 * a Lazy over the SharedPreferences provider rather than a ready value, so the preferences are not
 * obtained while the repository is being constructed.
 */
package com.elvelin.felis.core.analytics.tracker.external;

import android.content.SharedPreferences;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalAnalyticsTrackerRepositoryImpl_Factory implements Factory<ExternalAnalyticsTrackerRepositoryImpl> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ExternalAnalyticsTrackerRepositoryImpl_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ExternalAnalyticsTrackerRepositoryImpl get() {
    // DoubleCheck.lazy makes a fresh Lazy on every call. That Lazy asks the provider only on its
    // first get() and returns the same value on later calls.
    return newInstance(DoubleCheck.lazy(sharedPreferencesProvider));
  }

  public static ExternalAnalyticsTrackerRepositoryImpl_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ExternalAnalyticsTrackerRepositoryImpl_Factory(sharedPreferencesProvider);
  }

  public static ExternalAnalyticsTrackerRepositoryImpl newInstance(
      Lazy<SharedPreferences> sharedPreferences) {
    return new ExternalAnalyticsTrackerRepositoryImpl(sharedPreferences);
  }
}
