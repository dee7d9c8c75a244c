/*
 * Produces SharedPreferences by passing a Context and an EnvironmentInfo, both resolved on each
 * get(), to the module's static method. Nothing is cached, so every get() repeats the module call
 * with fresh provider values. A null return is rejected with NullPointerException.
 */
package com.elvelin.felis.core.di.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvelin.felis.core.info.EnvironmentInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Both providers are kept for the factory's lifetime and queried only when get() runs, not at
 * construction.
 */
public final class DataPersistenceModule_ProvideAppSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<EnvironmentInfo> environmentInfoProvider;

  public DataPersistenceModule_ProvideAppSharedPreferencesFactory(
      Provider<Context> contextProvider, Provider<EnvironmentInfo> environmentInfoProvider) {
    this.contextProvider = contextProvider;
    this.environmentInfoProvider = environmentInfoProvider;
  }

  @Override
  public SharedPreferences get() {
    // Resolves context before environment info, which matches the argument order of
    // provideAppSharedPreferences.
    return provideAppSharedPreferences(contextProvider.get(), environmentInfoProvider.get());
  }

  public static DataPersistenceModule_ProvideAppSharedPreferencesFactory create(
      Provider<Context> contextProvider, Provider<EnvironmentInfo> environmentInfoProvider) {
    return new DataPersistenceModule_ProvideAppSharedPreferencesFactory(contextProvider, environmentInfoProvider);
  }

  /**
   * Lets callers that already hold both values skip the providers and get the checked result
   * directly.
   */
  public static SharedPreferences provideAppSharedPreferences(Context context,
      EnvironmentInfo environmentInfo) {
    return Preconditions.checkNotNullFromProvides(DataPersistenceModule.provideAppSharedPreferences(context, environmentInfo));
  }
}
