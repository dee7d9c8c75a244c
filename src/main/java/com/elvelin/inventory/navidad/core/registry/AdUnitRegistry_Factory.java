/*
 * Builds AdUnitRegistry objects for Dagger from six providers: the selector and display controller
 * registries, the application Context, the app scope, a main dispatcher and a lifecycle telemetry
 * service. create wraps the providers in a new factory. get reads each one and forwards the six
 * values to newInstance, which calls the AdUnitRegistry constructor in the same order. Nothing is
 * cached, so each get yields a new registry.
 */
package com.elvelin.inventory.navidad.core.registry;

import android.content.Context;

import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdUnitRegistry_Factory implements Factory<AdUnitRegistry> {
  // Each provider field is final and set once in the constructor, and is read only inside get, so
  // its value is resolved when a registry is requested.
  private final Provider<AdSelectorControllerRegistry> selectorControllerRegistryProvider;

  private final Provider<AdDisplayControllerRegistry> displayControllerRegistryProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  private final Provider<LifecycleTelemetryService> lifecycleTelemetryProvider;

  public AdUnitRegistry_Factory(Provider<AdSelectorControllerRegistry> selectorControllerRegistryProvider,
      Provider<AdDisplayControllerRegistry> displayControllerRegistryProvider,
      Provider<Context> appContextProvider, Provider<CoroutineScope> appScopeProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    this.selectorControllerRegistryProvider = selectorControllerRegistryProvider;
    this.displayControllerRegistryProvider = displayControllerRegistryProvider;
    this.appContextProvider = appContextProvider;
    this.appScopeProvider = appScopeProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
    this.lifecycleTelemetryProvider = lifecycleTelemetryProvider;
  }

  @Override
  public AdUnitRegistry get() {
    // Values come from the providers left to right in the constructor's parameter order, so any
    // provider with side effects runs in that order on every call.
    return newInstance(selectorControllerRegistryProvider.get(), displayControllerRegistryProvider.get(), appContextProvider.get(), appScopeProvider.get(), mainDispatcherProvider.get(), lifecycleTelemetryProvider.get());
  }

  public static AdUnitRegistry_Factory create(
      Provider<AdSelectorControllerRegistry> selectorControllerRegistryProvider,
      Provider<AdDisplayControllerRegistry> displayControllerRegistryProvider,
      Provider<Context> appContextProvider, Provider<CoroutineScope> appScopeProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    return new AdUnitRegistry_Factory(selectorControllerRegistryProvider, displayControllerRegistryProvider, appContextProvider, appScopeProvider, mainDispatcherProvider, lifecycleTelemetryProvider);
  }

  // newInstance builds a registry from values already in hand and bypasses the providers entirely.
  public static AdUnitRegistry newInstance(AdSelectorControllerRegistry selectorControllerRegistry,
      AdDisplayControllerRegistry displayControllerRegistry, Context appContext,
      CoroutineScope appScope, CoroutineDispatcher mainDispatcher,
      LifecycleTelemetryService lifecycleTelemetry) {
    return new AdUnitRegistry(selectorControllerRegistry, displayControllerRegistry, appContext, appScope, mainDispatcher, lifecycleTelemetry);
  }
}
