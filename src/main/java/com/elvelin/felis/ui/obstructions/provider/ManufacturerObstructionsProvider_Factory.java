/*
 * Makes a ManufacturerObstructionsProvider from the EnvironmentInfo that an injected Provider
 * supplies.
 */
package com.elvelin.felis.ui.obstructions.provider;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManufacturerObstructionsProvider_Factory implements Factory<ManufacturerObstructionsProvider> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public ManufacturerObstructionsProvider_Factory(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public ManufacturerObstructionsProvider get() {
    // Reads EnvironmentInfo and returns a new instance on each get(); nothing is cached.
    return newInstance(environmentInfoProvider.get());
  }

  public static ManufacturerObstructionsProvider_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new ManufacturerObstructionsProvider_Factory(environmentInfoProvider);
  }

  public static ManufacturerObstructionsProvider newInstance(EnvironmentInfo environmentInfo) {
    // Passes environmentInfo to the constructor as given and does not check it for null here.
    return new ManufacturerObstructionsProvider(environmentInfo);
  }
}
