/*
 * Supplies a ConnectivityObserver by calling provideConnectivityObserver on a stored FelisModule
 * instance and rejecting a null result.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FelisModule_ProvideConnectivityObserverFactory implements Factory<ConnectivityObserver> {
  private final FelisModule module;

  public FelisModule_ProvideConnectivityObserverFactory(FelisModule module) {
    this.module = module;
  }

  @Override
  public ConnectivityObserver get() {
    return provideConnectivityObserver(module);
  }

  public static FelisModule_ProvideConnectivityObserverFactory create(FelisModule module) {
    return new FelisModule_ProvideConnectivityObserverFactory(module);
  }

  /**
   * Nothing is cached here; each call asks the module again, so whether callers share one observer
   * depends on the module and any scoping around this factory.
   */
  public static ConnectivityObserver provideConnectivityObserver(FelisModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConnectivityObserver());
  }
}
