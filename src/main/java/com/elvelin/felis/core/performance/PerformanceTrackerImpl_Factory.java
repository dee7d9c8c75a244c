/*
 * Builds PerformanceTrackerImpl objects from five providers: Analytics, Config, EnvironmentInfo,
 * JsonParser and a CoroutineScope. The constructor only stores the providers. Every get() asks
 * each provider for a value, left to right, and passes the five values to newInstance, which calls
 * the tracker's constructor. Nothing is cached, so each get() yields a new tracker.
 */
package com.elvelin.felis.core.performance;

import com.elvelin.felis.core.analytics.Analytics;
import com.elvelin.felis.core.config.Config;
import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.networking.util.JsonParser;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PerformanceTrackerImpl_Factory implements Factory<PerformanceTrackerImpl> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<Config> configProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  // Typed as the JsonParser interface, so the tracker gets whatever binding supplies JsonParser,
  // not one fixed parser class.
  private final Provider<JsonParser> jsonParserProvider;

  private final Provider<CoroutineScope> defaultScopeProvider;

  public PerformanceTrackerImpl_Factory(Provider<Analytics> analyticsProvider,
      Provider<Config> configProvider, Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<JsonParser> jsonParserProvider, Provider<CoroutineScope> defaultScopeProvider) {
    this.analyticsProvider = analyticsProvider;
    this.configProvider = configProvider;
    this.environmentInfoProvider = environmentInfoProvider;
    this.jsonParserProvider = jsonParserProvider;
    this.defaultScopeProvider = defaultScopeProvider;
  }

  @Override
  public PerformanceTrackerImpl get() {
    // The values are fetched eagerly and in argument order. If any provider throws, no tracker is
    // built and the providers after it are not called.
    return newInstance(analyticsProvider.get(), configProvider.get(), environmentInfoProvider.get(), jsonParserProvider.get(), defaultScopeProvider.get());
  }

  // Only wraps the providers; none of them is read until get() is called.
  public static PerformanceTrackerImpl_Factory create(Provider<Analytics> analyticsProvider,
      Provider<Config> configProvider, Provider<EnvironmentInfo> environmentInfoProvider,
      Provider<JsonParser> jsonParserProvider, Provider<CoroutineScope> defaultScopeProvider) {
    return new PerformanceTrackerImpl_Factory(analyticsProvider, configProvider, environmentInfoProvider, jsonParserProvider, defaultScopeProvider);
  }

  // Lets a caller with concrete values build a tracker without providers; get() also goes through
  // here.
  public static PerformanceTrackerImpl newInstance(Analytics analytics, Config config,
      EnvironmentInfo environmentInfo, JsonParser jsonParser, CoroutineScope defaultScope) {
    return new PerformanceTrackerImpl(analytics, config, environmentInfo, jsonParser, defaultScope);
  }
}
