package com.elvelin.felis.core.analytics;

import com.elvelin.felis.core.analytics.tracker.external.ExternalAnalyticsTrackerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AnalyticsImpl_Factory implements Factory<AnalyticsImpl> {
  private final Provider<LegacyAnalyticsEventMapper> legacyMapperProvider;

  private final Provider<CoroutineScope> defaultScopeProvider;

  private final Provider<ExternalAnalyticsTrackerRepository> externalTrackerRepositoryProvider;

  public AnalyticsImpl_Factory(Provider<LegacyAnalyticsEventMapper> legacyMapperProvider,
      Provider<CoroutineScope> defaultScopeProvider,
      Provider<ExternalAnalyticsTrackerRepository> externalTrackerRepositoryProvider) {
    this.legacyMapperProvider = legacyMapperProvider;
    this.defaultScopeProvider = defaultScopeProvider;
    this.externalTrackerRepositoryProvider = externalTrackerRepositoryProvider;
  }

  @Override
  public AnalyticsImpl get() {
    return newInstance(legacyMapperProvider.get(), defaultScopeProvider.get(), externalTrackerRepositoryProvider.get());
  }

  public static AnalyticsImpl_Factory create(Provider<LegacyAnalyticsEventMapper> legacyMapperProvider,
      Provider<CoroutineScope> defaultScopeProvider,
      Provider<ExternalAnalyticsTrackerRepository> externalTrackerRepositoryProvider) {
    return new AnalyticsImpl_Factory(legacyMapperProvider, defaultScopeProvider, externalTrackerRepositoryProvider);
  }

  public static AnalyticsImpl newInstance(LegacyAnalyticsEventMapper legacyMapper,
      CoroutineScope defaultScope, ExternalAnalyticsTrackerRepository externalTrackerRepository) {
    return new AnalyticsImpl(legacyMapper, defaultScope, externalTrackerRepository);
  }
}
