/*
 * Assembles EnvironmentInfoImpl from application state, a context, the advertising-id manager,
 * shared preferences, device info and a storage dispatcher. When get() runs, five of these
 * providers are resolved at once. Preferences are wrapped in a Lazy, so they are fetched only when
 * the instance first reads them. create() stores the providers, and newInstance takes resolved
 * values and calls the constructor directly. No instance is cached here.
 */
package com.elvelin.felis.core.info;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class EnvironmentInfoImpl_Factory implements Factory<EnvironmentInfoImpl> {
  private final Provider<com.elvelin.felis.core.applicationstate.ApplicationState> applicationStateProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AdvertisingIdInfoManager> advertisingIdInfoManagerProvider;

  /**
   * This is the only provider used lazily; every get() call resolves the other five.
   */
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<CoroutineDispatcher> storageDispatcherProvider;

  public EnvironmentInfoImpl_Factory(
      Provider<com.elvelin.felis.core.applicationstate.ApplicationState> applicationStateProvider,
      Provider<Context> contextProvider,
      Provider<AdvertisingIdInfoManager> advertisingIdInfoManagerProvider,
      Provider<SharedPreferences> prefsProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<CoroutineDispatcher> storageDispatcherProvider) {
    this.applicationStateProvider = applicationStateProvider;
    this.contextProvider = contextProvider;
    this.advertisingIdInfoManagerProvider = advertisingIdInfoManagerProvider;
    this.prefsProvider = prefsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.storageDispatcherProvider = storageDispatcherProvider;
  }

  @Override
  public EnvironmentInfoImpl get() {
    // prefsProvider is wrapped here, not called. Reading preferences therefore waits until
    // EnvironmentInfoImpl first uses them and then happens at most once for that instance, with
    // double-checked locking in DoubleCheck. The other arguments are resolved left to right.
    return newInstance(applicationStateProvider.get(), contextProvider.get(), advertisingIdInfoManagerProvider.get(), DoubleCheck.lazy(prefsProvider), deviceInfoProvider.get(), storageDispatcherProvider.get());
  }

  public static EnvironmentInfoImpl_Factory create(
      Provider<com.elvelin.felis.core.applicationstate.ApplicationState> applicationStateProvider,
      Provider<Context> contextProvider,
      Provider<AdvertisingIdInfoManager> advertisingIdInfoManagerProvider,
      Provider<SharedPreferences> prefsProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<CoroutineDispatcher> storageDispatcherProvider) {
    return new EnvironmentInfoImpl_Factory(applicationStateProvider, contextProvider, advertisingIdInfoManagerProvider, prefsProvider, deviceInfoProvider, storageDispatcherProvider);
  }

  /**
   * Because prefs is taken as a Lazy, a direct caller must supply one, for example by wrapping a
   * provider with DoubleCheck.lazy as get() does.
   */
  public static EnvironmentInfoImpl newInstance(
      com.elvelin.felis.core.applicationstate.ApplicationState applicationState, Context context,
      AdvertisingIdInfoManager advertisingIdInfoManager, Lazy<SharedPreferences> prefs,
      DeviceInfo deviceInfo, CoroutineDispatcher storageDispatcher) {
    return new EnvironmentInfoImpl(applicationState, context, advertisingIdInfoManager, prefs, deviceInfo, storageDispatcher);
  }
}
