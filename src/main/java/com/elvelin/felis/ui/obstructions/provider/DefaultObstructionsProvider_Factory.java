/*
 * Makes a DefaultObstructionsProvider from the EnvironmentInfo that an injected Provider supplies.
 */
package com.elvelin.felis.ui.obstructions.provider;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultObstructionsProvider_Factory implements Factory<DefaultObstructionsProvider> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public DefaultObstructionsProvider_Factory(Provider<EnvironmentInfo> environmentInfoProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public DefaultObstructionsProvider get() {
    // Builds a new provider on every get(), with no caching.
    return newInstance(environmentInfoProvider.get());
  }

  public static DefaultObstructionsProvider_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new DefaultObstructionsProvider_Factory(environmentInfoProvider);
  }

  public static DefaultObstructionsProvider newInstance(EnvironmentInfo environmentInfo) {
    // Passes environmentInfo on unchanged and does not check it for null here.
    return new DefaultObstructionsProvider(environmentInfo);
  }
}
