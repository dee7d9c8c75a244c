/*
 * Supplies YieldOptimizerFactory objects to Dagger from five providers: an adapter registry, a
 * CacherConfigurationFactory, a task executor, an app lifecycle source and lifecycle telemetry.
 * The constructor and create only store the providers, and no dependency is resolved until get
 * runs. Each get then asks every provider once, in constructor-argument order. It passes the five
 * results to newInstance, which calls the YieldOptimizerFactory constructor directly, so each get
 * yields a new object.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer;

import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService;
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry;
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class YieldOptimizerFactory_Factory implements Factory<YieldOptimizerFactory> {
  private final Provider<AdAdapterRegistry> adAdapterRegistryProvider;

  private final Provider<CacherConfigurationFactory> cacherConfigurationFactoryProvider;

  private final Provider<TaskExecutorService> taskExecutorServiceProvider;

  private final Provider<AppLifecycleProvider> appLifecycleProvider;

  private final Provider<LifecycleTelemetryService> lifecycleTelemetryProvider;

  public YieldOptimizerFactory_Factory(Provider<AdAdapterRegistry> adAdapterRegistryProvider,
      Provider<CacherConfigurationFactory> cacherConfigurationFactoryProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<AppLifecycleProvider> appLifecycleProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    this.adAdapterRegistryProvider = adAdapterRegistryProvider;
    this.cacherConfigurationFactoryProvider = cacherConfigurationFactoryProvider;
    this.taskExecutorServiceProvider = taskExecutorServiceProvider;
    this.appLifecycleProvider = appLifecycleProvider;
    this.lifecycleTelemetryProvider = lifecycleTelemetryProvider;
  }

  @Override
  public YieldOptimizerFactory get() {
    // The providers are called left to right. If one throws, the providers after it are never
    // asked and no YieldOptimizerFactory is built.
    return newInstance(adAdapterRegistryProvider.get(), cacherConfigurationFactoryProvider.get(), taskExecutorServiceProvider.get(), appLifecycleProvider.get(), lifecycleTelemetryProvider.get());
  }

  /**
   * Works the same as the public constructor. The five providers must be passed in the same order
   * as the fields, because all of them share the Provider type shape and only the generic type
   * keeps them apart.
   */
  public static YieldOptimizerFactory_Factory create(
      Provider<AdAdapterRegistry> adAdapterRegistryProvider,
      Provider<CacherConfigurationFactory> cacherConfigurationFactoryProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<AppLifecycleProvider> appLifecycleProvider,
      Provider<LifecycleTelemetryService> lifecycleTelemetryProvider) {
    return new YieldOptimizerFactory_Factory(adAdapterRegistryProvider, cacherConfigurationFactoryProvider, taskExecutorServiceProvider, appLifecycleProvider, lifecycleTelemetryProvider);
  }

  /**
   * Takes dependencies that are already resolved and passes them, in the same order, to the
   * YieldOptimizerFactory constructor. get funnels through here, so a change to the constructor's
   * parameters must be made here as well.
   */
  public static YieldOptimizerFactory newInstance(AdAdapterRegistry adAdapterRegistry,
      CacherConfigurationFactory cacherConfigurationFactory,
      TaskExecutorService taskExecutorService, AppLifecycleProvider appLifecycleProvider,
      LifecycleTelemetryService lifecycleTelemetry) {
    return new YieldOptimizerFactory(adAdapterRegistry, cacherConfigurationFactory, taskExecutorService, appLifecycleProvider, lifecycleTelemetry);
  }
}
