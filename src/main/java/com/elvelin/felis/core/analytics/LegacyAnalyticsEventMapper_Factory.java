package com.elvelin.felis.core.analytics;

import com.elvelin.felis.core.networking.util.JsonParser;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegacyAnalyticsEventMapper_Factory implements Factory<LegacyAnalyticsEventMapper> {
  private final Provider<JsonParser> jsonParserProvider;

  public LegacyAnalyticsEventMapper_Factory(Provider<JsonParser> jsonParserProvider) {
    this.jsonParserProvider = jsonParserProvider;
  }

  @Override
  public LegacyAnalyticsEventMapper get() {
    return newInstance(DoubleCheck.lazy(jsonParserProvider));
  }

  public static LegacyAnalyticsEventMapper_Factory create(Provider<JsonParser> jsonParserProvider) {
    return new LegacyAnalyticsEventMapper_Factory(jsonParserProvider);
  }

  public static LegacyAnalyticsEventMapper newInstance(Lazy<JsonParser> jsonParser) {
    return new LegacyAnalyticsEventMapper(jsonParser);
  }
}
