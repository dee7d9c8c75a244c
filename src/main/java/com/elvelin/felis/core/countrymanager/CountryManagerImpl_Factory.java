/*
 * Assembles a CountryManagerImpl from three dependencies: analytics, config and the
 * country-manager repository, each taken from its own provider. The providers are stored and
 * queried again on each get(). newInstance lets callers pass finished objects directly, with no
 * providers involved.
 */
package com.elvelin.felis.core.countrymanager;

import com.elvelin.felis.core.analytics.Analytics;
import com.elvelin.felis.core.config.Config;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CountryManagerImpl_Factory implements Factory<CountryManagerImpl> {
  private final Provider<Analytics> analyticsProvider;

  private final Provider<Config> configProvider;

  private final Provider<CountryManagerRepository> repositoryProvider;

  public CountryManagerImpl_Factory(Provider<Analytics> analyticsProvider,
      Provider<Config> configProvider, Provider<CountryManagerRepository> repositoryProvider) {
    this.analyticsProvider = analyticsProvider;
    this.configProvider = configProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CountryManagerImpl get() {
    // Providers are read eagerly in argument order: analytics, then config, then repository. A
    // single get() may therefore trigger construction of all three before the manager exists.
    return newInstance(analyticsProvider.get(), configProvider.get(), repositoryProvider.get());
  }

  public static CountryManagerImpl_Factory create(Provider<Analytics> analyticsProvider,
      Provider<Config> configProvider, Provider<CountryManagerRepository> repositoryProvider) {
    return new CountryManagerImpl_Factory(analyticsProvider, configProvider, repositoryProvider);
  }

  public static CountryManagerImpl newInstance(Analytics analytics, Config config,
      CountryManagerRepository repository) {
    return new CountryManagerImpl(analytics, config, repository);
  }
}
