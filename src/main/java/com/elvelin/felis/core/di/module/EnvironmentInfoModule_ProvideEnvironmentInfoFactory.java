/*
 * Supplies EnvironmentInfo from an EnvironmentInfoInternal obtained through the stored provider,
 * calling provideEnvironmentInfo on EnvironmentInfoModule itself rather than on its Companion. The
 * constructor and create() build the same factory. The static method serves callers that already
 * hold the input.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.info.EnvironmentInfoInternal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EnvironmentInfoModule_ProvideEnvironmentInfoFactory implements Factory<EnvironmentInfo> {
  private final Provider<EnvironmentInfoInternal> environmentInfoInternalProvider;

  public EnvironmentInfoModule_ProvideEnvironmentInfoFactory(
      Provider<EnvironmentInfoInternal> environmentInfoInternalProvider) {
    this.environmentInfoInternalProvider = environmentInfoInternalProvider;
  }

  @Override
  public EnvironmentInfo get() {
    // Each call reads the provider anew and reruns the module method, with nothing cached here.
    return provideEnvironmentInfo(environmentInfoInternalProvider.get());
  }

  public static EnvironmentInfoModule_ProvideEnvironmentInfoFactory create(
      Provider<EnvironmentInfoInternal> environmentInfoInternalProvider) {
    return new EnvironmentInfoModule_ProvideEnvironmentInfoFactory(environmentInfoInternalProvider);
  }

  public static EnvironmentInfo provideEnvironmentInfo(
      EnvironmentInfoInternal environmentInfoInternal) {
    return Preconditions.checkNotNullFromProvides(EnvironmentInfoModule.provideEnvironmentInfo(environmentInfoInternal));
  }
}
