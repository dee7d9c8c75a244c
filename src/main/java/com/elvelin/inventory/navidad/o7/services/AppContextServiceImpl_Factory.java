/*
 * Dagger factory for AppContextServiceImpl that keeps the EnvironmentInfo provider it is given and
 * passes that provider's value to a new service on each get().
 */
package com.elvelin.inventory.navidad.o7.services;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppContextServiceImpl_Factory implements Factory<AppContextServiceImpl> {
  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public AppContextServiceImpl_Factory(Provider<EnvironmentInfo> environmentInfoProvider) {
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public AppContextServiceImpl get() {
    // The provider is asked on every call, so each instance receives whatever EnvironmentInfo the
    // provider yields at that moment.
    return newInstance(environmentInfoProvider.get());
  }

  public static AppContextServiceImpl_Factory create(
      Provider<EnvironmentInfo> environmentInfoProvider) {
    return new AppContextServiceImpl_Factory(environmentInfoProvider);
  }

  public static AppContextServiceImpl newInstance(EnvironmentInfo environmentInfo) {
    return new AppContextServiceImpl(environmentInfo);
  }
}
