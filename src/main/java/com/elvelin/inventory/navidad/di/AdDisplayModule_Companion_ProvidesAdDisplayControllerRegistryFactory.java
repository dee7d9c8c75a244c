/*
 * Builds an AdDisplayControllerRegistry from eleven dependencies, for the Dagger graph. The graph
 * calls create once with the providers and then calls get whenever a registry is needed. get
 * resolves each provider in parameter order and hands the values to the static
 * providesAdDisplayControllerRegistry, which calls the method on AdDisplayModule's Companion and
 * rejects a null result. Nothing in this class caches the registry, so every get runs the module
 * method again with whatever the providers yield at that moment.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor;
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographerImpl;
import com.elvelin.inventory.navidad.ads.mrec.ui.MrecAdContainerChoreographer;
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider;
import com.elvelin.inventory.navidad.core.common.TaskExecutorService;
import com.elvelin.inventory.navidad.core.common.running.NonFullscreenContainerDisplayStateController;
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry;
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor;
import com.elvelin.inventory.navidad.core.registry.AdDisplayControllerRegistry;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdDisplayModule_Companion_ProvidesAdDisplayControllerRegistryFactory implements Factory<AdDisplayControllerRegistry> {
  /**
   * Provider for the general display registry; it shares its exact type with
   * bannerAdDisplayRegistryProvider, so only its position in the constructor and in the forwarded
   * argument list tells the two apart.
   */
  private final Provider<AdDisplayRegistry> adDisplayRegistryProvider;

  private final Provider<AdUnitResultProcessor> adUnitResultProcessorProvider;

  private final Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider;

  private final Provider<TaskExecutorService> taskExecutorServiceProvider;

  private final Provider<AppServices> appServicesProvider;

  /**
   * Yields the nested Factory type of NonFullscreenContainerDisplayStateController rather than a
   * controller instance, and that factory object is forwarded unchanged to the module method.
   */
  private final Provider<NonFullscreenContainerDisplayStateController.Factory> displayStateControllerFactoryProvider;

  /**
   * Second AdDisplayRegistry provider, which fills the banner slot of the module method; swapping
   * it with adDisplayRegistryProvider still compiles because the types match, but each registry
   * would then be passed in the other's place.
   */
  private final Provider<AdDisplayRegistry> bannerAdDisplayRegistryProvider;

  private final Provider<BannerAdUnitResultProcessor> bannerAdUnitResultProcessorProvider;

  /**
   * Like the display state entry, this provider and the next yield nested Factory types, here for
   * the banner and MREC choreographers, and are passed through untouched.
   */
  private final Provider<BannerAdContainerChoreographerImpl.Factory> bannerAdContainerChoreographerFactoryProvider;

  private final Provider<MrecAdContainerChoreographer.Factory> mrecAdContainerChoreographerFactoryProvider;

  private final Provider<AppLifecycleProvider> appLifecycleProvider;

  /**
   * Only stores the providers, so no dependency is built until get runs; callers must pass them in
   * exactly this order, since the two AdDisplayRegistry arguments cannot be told apart by type.
   */
  public AdDisplayModule_Companion_ProvidesAdDisplayControllerRegistryFactory(
      Provider<AdDisplayRegistry> adDisplayRegistryProvider,
      Provider<AdUnitResultProcessor> adUnitResultProcessorProvider,
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<AppServices> appServicesProvider,
      Provider<NonFullscreenContainerDisplayStateController.Factory> displayStateControllerFactoryProvider,
      Provider<AdDisplayRegistry> bannerAdDisplayRegistryProvider,
      Provider<BannerAdUnitResultProcessor> bannerAdUnitResultProcessorProvider,
      Provider<BannerAdContainerChoreographerImpl.Factory> bannerAdContainerChoreographerFactoryProvider,
      Provider<MrecAdContainerChoreographer.Factory> mrecAdContainerChoreographerFactoryProvider,
      Provider<AppLifecycleProvider> appLifecycleProvider) {
    this.adDisplayRegistryProvider = adDisplayRegistryProvider;
    this.adUnitResultProcessorProvider = adUnitResultProcessorProvider;
    this.adStorageControllerRegistryProvider = adStorageControllerRegistryProvider;
    this.taskExecutorServiceProvider = taskExecutorServiceProvider;
    this.appServicesProvider = appServicesProvider;
    this.displayStateControllerFactoryProvider = displayStateControllerFactoryProvider;
    this.bannerAdDisplayRegistryProvider = bannerAdDisplayRegistryProvider;
    this.bannerAdUnitResultProcessorProvider = bannerAdUnitResultProcessorProvider;
    this.bannerAdContainerChoreographerFactoryProvider = bannerAdContainerChoreographerFactoryProvider;
    this.mrecAdContainerChoreographerFactoryProvider = mrecAdContainerChoreographerFactoryProvider;
    this.appLifecycleProvider = appLifecycleProvider;
  }

  @Override
  public AdDisplayControllerRegistry get() {
    // Each provider is asked once per call, strictly left to right, so a provider that throws
    // stops all later ones from being resolved and no registry is produced.
    return providesAdDisplayControllerRegistry(adDisplayRegistryProvider.get(), adUnitResultProcessorProvider.get(), adStorageControllerRegistryProvider.get(), taskExecutorServiceProvider.get(), appServicesProvider.get(), displayStateControllerFactoryProvider.get(), bannerAdDisplayRegistryProvider.get(), bannerAdUnitResultProcessorProvider.get(), bannerAdContainerChoreographerFactoryProvider.get(), mrecAdContainerChoreographerFactoryProvider.get(), appLifecycleProvider.get());
  }

  /**
   * Static wiring entry point that adds nothing beyond the constructor and returns a new factory
   * each time it is called.
   */
  public static AdDisplayModule_Companion_ProvidesAdDisplayControllerRegistryFactory create(
      Provider<AdDisplayRegistry> adDisplayRegistryProvider,
      Provider<AdUnitResultProcessor> adUnitResultProcessorProvider,
      Provider<AdStorageControllerRegistry> adStorageControllerRegistryProvider,
      Provider<TaskExecutorService> taskExecutorServiceProvider,
      Provider<AppServices> appServicesProvider,
      Provider<NonFullscreenContainerDisplayStateController.Factory> displayStateControllerFactoryProvider,
      Provider<AdDisplayRegistry> bannerAdDisplayRegistryProvider,
      Provider<BannerAdUnitResultProcessor> bannerAdUnitResultProcessorProvider,
      Provider<BannerAdContainerChoreographerImpl.Factory> bannerAdContainerChoreographerFactoryProvider,
      Provider<MrecAdContainerChoreographer.Factory> mrecAdContainerChoreographerFactoryProvider,
      Provider<AppLifecycleProvider> appLifecycleProvider) {
    return new AdDisplayModule_Companion_ProvidesAdDisplayControllerRegistryFactory(adDisplayRegistryProvider, adUnitResultProcessorProvider, adStorageControllerRegistryProvider, taskExecutorServiceProvider, appServicesProvider, displayStateControllerFactoryProvider, bannerAdDisplayRegistryProvider, bannerAdUnitResultProcessorProvider, bannerAdContainerChoreographerFactoryProvider, mrecAdContainerChoreographerFactoryProvider, appLifecycleProvider);
  }

  /**
   * Lets a caller that already holds the eleven dependencies build a registry without going
   * through providers; the arguments reach the Companion method in this same order.
   */
  public static AdDisplayControllerRegistry providesAdDisplayControllerRegistry(
      AdDisplayRegistry adDisplayRegistry, AdUnitResultProcessor adUnitResultProcessor,
      AdStorageControllerRegistry adStorageControllerRegistry,
      TaskExecutorService taskExecutorService, AppServices appServices,
      NonFullscreenContainerDisplayStateController.Factory displayStateControllerFactory,
      AdDisplayRegistry bannerAdDisplayRegistry,
      BannerAdUnitResultProcessor bannerAdUnitResultProcessor,
      BannerAdContainerChoreographerImpl.Factory bannerAdContainerChoreographerFactory,
      MrecAdContainerChoreographer.Factory mrecAdContainerChoreographerFactory,
      AppLifecycleProvider appLifecycleProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so get either yields a registry or fails and never hands out null.
    return Preconditions.checkNotNullFromProvides(AdDisplayModule.Companion.providesAdDisplayControllerRegistry(adDisplayRegistry, adUnitResultProcessor, adStorageControllerRegistry, taskExecutorService, appServices, displayStateControllerFactory, bannerAdDisplayRegistry, bannerAdUnitResultProcessor, bannerAdContainerChoreographerFactory, mrecAdContainerChoreographerFactory, appLifecycleProvider));
  }
}
