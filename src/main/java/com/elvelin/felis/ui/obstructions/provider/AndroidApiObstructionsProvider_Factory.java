/*
 * Makes an AndroidApiObstructionsProvider from an EnvironmentInfo. The display obstructions
 * component wraps this factory in DoubleCheck so that only one instance is built.
 */
package com.elvelin.felis.ui.obstructions.provider;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidApiObstructionsProvider_Factory implements Factory<AndroidApiObstructionsProvider> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public AndroidApiObstructionsProvider_Factory(Provider<EnvironmentInfo> environmentInfoProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public AndroidApiObstructionsProvider get() {
    // Reads EnvironmentInfo and builds a new provider on every call; any caching has to come from
    // a wrapper such as DoubleCheck.
    return newInstance(environmentInfoProvider.get());
  }

  public static AndroidApiObstructionsProvider_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new AndroidApiObstructionsProvider_Factory(environmentInfoProvider);
  }

  public static AndroidApiObstructionsProvider newInstance(EnvironmentInfo environmentInfo) {
    // Passes environmentInfo through unchanged, with no null check in this method.
    return new AndroidApiObstructionsProvider(environmentInfo);
  }
}
