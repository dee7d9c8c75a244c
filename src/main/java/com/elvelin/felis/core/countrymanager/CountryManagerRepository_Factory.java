/*
 * Creates CountryManagerRepository objects from a SharedPreferences source and a storage coroutine
 * dispatcher. The preferences arrive wrapped in a Lazy, so reading them waits until the repository
 * first asks. The dispatcher, by contrast, is resolved at once when the repository is built.
 */
package com.elvelin.felis.core.countrymanager;

import android.content.SharedPreferences;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CountryManagerRepository_Factory implements Factory<CountryManagerRepository> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<CoroutineDispatcher> storageDispatcherProvider;

  public CountryManagerRepository_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CoroutineDispatcher> storageDispatcherProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.storageDispatcherProvider = storageDispatcherProvider;
  }

  @Override
  public CountryManagerRepository get() {
    // Each call makes its own DoubleCheck Lazy, so two repositories do not share a Lazy, though
    // the provider may still give both the same preferences object. Within one repository, the
    // provider is asked at most once.
    return newInstance(DoubleCheck.lazy(sharedPreferencesProvider), storageDispatcherProvider.get());
  }

  public static CountryManagerRepository_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<CoroutineDispatcher> storageDispatcherProvider) {
    return new CountryManagerRepository_Factory(sharedPreferencesProvider, storageDispatcherProvider);
  }

  public static CountryManagerRepository newInstance(Lazy<SharedPreferences> sharedPreferences,
      CoroutineDispatcher storageDispatcher) {
    return new CountryManagerRepository(sharedPreferences, storageDispatcher);
  }
}
