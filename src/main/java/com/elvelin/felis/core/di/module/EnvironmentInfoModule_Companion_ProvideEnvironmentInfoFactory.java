/*
 * Supplies EnvironmentInfo by handing an EnvironmentInfoInternal, fetched from its provider, to
 * the method on EnvironmentInfoModule.Companion. get() keeps nothing between calls, so each call
 * fetches a fresh input and runs the module method again. Any reuse of the result depends on how
 * the surrounding graph scopes this binding.
 */
package com.elvelin.felis.core.di.module;

import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.core.info.EnvironmentInfoInternal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EnvironmentInfoModule_Companion_ProvideEnvironmentInfoFactory implements Factory<EnvironmentInfo> {
  private final Provider<EnvironmentInfoInternal> environmentInfoInternalProvider;

  public EnvironmentInfoModule_Companion_ProvideEnvironmentInfoFactory(
      Provider<EnvironmentInfoInternal> environmentInfoInternalProvider) {
    this.environmentInfoInternalProvider = environmentInfoInternalProvider;
  }

  @Override
  public EnvironmentInfo get() {
    return provideEnvironmentInfo(environmentInfoInternalProvider.get());
  }

  public static EnvironmentInfoModule_Companion_ProvideEnvironmentInfoFactory create(
      Provider<EnvironmentInfoInternal> environmentInfoInternalProvider) {
    return new EnvironmentInfoModule_Companion_ProvideEnvironmentInfoFactory(environmentInfoInternalProvider);
  }

  public static EnvironmentInfo provideEnvironmentInfo(
      EnvironmentInfoInternal environmentInfoInternal) {
    // This routes through the Companion object, unlike the factory below that calls
    // EnvironmentInfoModule directly. A null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(EnvironmentInfoModule.Companion.provideEnvironmentInfo(environmentInfoInternal));
  }
}
