/*
 * Produces an AdSelectorControllerRegistry by resolving seven dependencies from providers and
 * calling providesAdSelectorControllerRegistry on a held AdSelectionModule instance. Because that
 * provides method is an instance method, this factory keeps the module object it received at
 * construction and reuses it on every get. Each get resolves the providers in parameter order,
 * invokes the module method and null-checks the result. Nothing is cached between calls.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry;
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;
import com.elvelin.inventory.navidad.core.registry.AdSelectorControllerRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry;
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdSelectionModule_ProvidesAdSelectorControllerRegistryFactory implements Factory<AdSelectorControllerRegistry> {
  /**
   * Receiver for the instance provides method; it is passed through unchanged, and a null module
   * makes the call in providesAdSelectorControllerRegistry throw a NullPointerException.
   */
  private final AdSelectionModule module;

  private final Provider<AdAdapterRegistry> adAdapterRegistryProvider;

  private final Provider<AdSelectorRegistry> adSelectorRegistryProvider;

  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  private final Provider<TaskExecutorService> taskExecutorServiceProvider;

  private final Provider<AppServices> appServicesProvider;

  private final Provider<AppLifecycleProvider> appLifecycleProvider;

  private final Provider<YieldOptimizerFactory> yieldOptimizerFactoryProvider;

  /**
   * Only stores references; neither the module nor any provider is touched until get runs.
   */
  public AdSelectionModule_ProvidesAdSelectorControllerRegistryFactory(AdSelectionModule module,
      Provider<AdAdapterRegistry> adAdapterRegistryProvider,
      Provider<AdSelectorRegistry> adSelectorRegistryProvider,
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<AppServices> appServicesProvider,
      Provider<AppLifecycleProvider> appLifecycleProvider,
      Provider<YieldOptimizerFactory> yieldOptimizerFactoryProvider) {
    this.module = module;
    this.adAdapterRegistryProvider = adAdapterRegistryProvider;
    this.adSelectorRegistryProvider = adSelectorRegistryProvider;
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
    this.taskExecutorServiceProvider = taskExecutorServiceProvider;
    this.appServicesProvider = appServicesProvider;
    this.appLifecycleProvider = appLifecycleProvider;
    this.yieldOptimizerFactoryProvider = yieldOptimizerFactoryProvider;
  }

  @Override
  public AdSelectorControllerRegistry get() {
    // The module goes first, followed by the seven provider results in the order the module method
    // declares them; a failure in any provider's get aborts the call before the module method
    // runs.
    return providesAdSelectorControllerRegistry(module, adAdapterRegistryProvider.get(), adSelectorRegistryProvider.get(), adStorageControllerRegistryProvider.get(), taskExecutorServiceProvider.get(), appServicesProvider.get(), appLifecycleProvider.get(), yieldOptimizerFactoryProvider.get());
  }

  /**
   * Returns a new factory on every call, wrapping the same module and providers the constructor
   * receives.
   */
  public static AdSelectionModule_ProvidesAdSelectorControllerRegistryFactory create(
      AdSelectionModule module, Provider<AdAdapterRegistry> adAdapterRegistryProvider,
      Provider<AdSelectorRegistry> adSelectorRegistryProvider,
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<AppServices> appServicesProvider,
      Provider<AppLifecycleProvider> appLifecycleProvider,
      Provider<YieldOptimizerFactory> yieldOptimizerFactoryProvider) {
    return new AdSelectionModule_ProvidesAdSelectorControllerRegistryFactory(module, adAdapterRegistryProvider, adSelectorRegistryProvider, adStorageControllerRegistryProvider, taskExecutorServiceProvider, appServicesProvider, appLifecycleProvider, yieldOptimizerFactoryProvider);
  }

  /**
   * Static so that a caller holding plain instances can build the registry without providers; the
   * module instance comes first as an explicit argument because the provides method is not static.
   */
  public static AdSelectorControllerRegistry providesAdSelectorControllerRegistry(
      AdSelectionModule instance, AdAdapterRegistry adAdapterRegistry,
      AdSelectorRegistry adSelectorRegistry,
      AdStorageControllerRegistry adStorageControllerRegistry,
      TaskExecutorService taskExecutorService, AppServices appServices,
      AppLifecycleProvider appLifecycleProvider, YieldOptimizerFactory yieldOptimizerFactory) {
    // The null check turns a null return from the module into a NullPointerException instead of
    // letting null reach consumers of the registry.
    return Preconditions.checkNotNullFromProvides(instance.providesAdSelectorControllerRegistry(adAdapterRegistry, adSelectorRegistry, adStorageControllerRegistry, taskExecutorService, appServices, appLifecycleProvider, yieldOptimizerFactory));
  }
}
