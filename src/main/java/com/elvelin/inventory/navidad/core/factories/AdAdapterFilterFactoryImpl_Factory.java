/*
 * Builds AdAdapterFilterFactoryImpl objects for Dagger from three providers: app services, a
 * connectivity observer and a performance tracker. create stores the providers in a new factory.
 * Each get reads all three and hands them to newInstance, which invokes the constructor. The
 * factory keeps no result, so each get yields a new AdAdapterFilterFactoryImpl.
 */
package com.elvelin.inventory.navidad.core.factories;

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;
import com.elvelin.felis.core.performance.PerformanceTracker;
import com.elvelin.inventory.navidad.AppServices;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdAdapterFilterFactoryImpl_Factory implements Factory<AdAdapterFilterFactoryImpl> {
  private final Provider<AppServices> appServicesProvider;

  private final Provider<ConnectivityObserver> connectivityObserverProvider;

  private final Provider<PerformanceTracker> performanceTrackerProvider;

  public AdAdapterFilterFactoryImpl_Factory(Provider<AppServices> appServicesProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider,
      Provider<PerformanceTracker> performanceTrackerProvider) {
    this.appServicesProvider = appServicesProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
    this.performanceTrackerProvider = performanceTrackerProvider;
  }

  @Override
  public AdAdapterFilterFactoryImpl get() {
    // Each provider is queried once per get, left to right, so any provider with side effects runs
    // in the order app services, connectivity observer, performance tracker.
    return newInstance(appServicesProvider.get(), connectivityObserverProvider.get(), performanceTrackerProvider.get());
  }

  public static AdAdapterFilterFactoryImpl_Factory create(
      Provider<AppServices> appServicesProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider,
      Provider<PerformanceTracker> performanceTrackerProvider) {
    return new AdAdapterFilterFactoryImpl_Factory(appServicesProvider, connectivityObserverProvider, performanceTrackerProvider);
  }

  // newInstance builds the object from values the caller already holds and does not touch the
  // providers.
  public static AdAdapterFilterFactoryImpl newInstance(AppServices appServices,
      ConnectivityObserver connectivityObserver, PerformanceTracker performanceTracker) {
    return new AdAdapterFilterFactoryImpl(appServices, connectivityObserver, performanceTracker);
  }
}
