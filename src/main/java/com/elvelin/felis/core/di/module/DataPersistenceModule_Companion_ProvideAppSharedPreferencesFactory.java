/*
 * Produces SharedPreferences from two injected inputs, a Context and an EnvironmentInfo, by
 * passing both to the module companion's method on every get(). Neither the inputs nor the result
 * are kept, so repeated get() calls repeat the module call. A null result is rejected with
 * NullPointerException before it reaches the caller.
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataPersistenceModule_Companion_ProvideAppSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public DataPersistenceModule_Companion_ProvideAppSharedPreferencesFactory(
      Provider<Context> contextProvider, Provider<EnvironmentInfo> environmentInfoProvider) {
    this.contextProvider = contextProvider;
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public SharedPreferences get() {
    // Both providers are queried on each call, context first and then environment info, matching
    // the parameter order of the static method.
    return provideAppSharedPreferences(contextProvider.get(), environmentInfoProvider.get());
  }

  public static DataPersistenceModule_Companion_ProvideAppSharedPreferencesFactory create(
      Provider<Context> contextProvider, Provider<EnvironmentInfo> environmentInfoProvider) {
    return new DataPersistenceModule_Companion_ProvideAppSharedPreferencesFactory(contextProvider, environmentInfoProvider);
  }

  /**
   * Callable directly with arguments that are already resolved, which bypasses the providers
   * entirely.
   */
  public static SharedPreferences provideAppSharedPreferences(Context context,
      EnvironmentInfo environmentInfo) {
    return Preconditions.checkNotNullFromProvides(DataPersistenceModule.Companion.provideAppSharedPreferences(context, environmentInfo));
  }
}
