/*
 * Builds an AdStorageControllerRegistry from three storage controller factories, a default one
 * plus banner and MREC variants, by passing them to provideAdStorageControllerRegistry on the
 * AdStorageModule object's INSTANCE. The three providers are read on every get in the order
 * default, banner, MREC, and the result is null-checked. No registry is kept between calls.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.ads.banners.core.BannerAdStorageController;
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdStorageController;
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry;
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdStorageModule_ProvideAdStorageControllerRegistryFactory implements Factory<AdStorageControllerRegistry> {
  /**
   * Supplies the factory for the default AdStorageControllerImpl, which is the first argument to
   * the module method.
   */
  private final Provider<AdStorageControllerImpl.Factory> defaultFactoryProvider;

  private final Provider<BannerAdStorageController.Factory> bannerFactoryProvider;

  private final Provider<MrecAdStorageController.Factory> mrecFactoryProvider;

  public AdStorageModule_ProvideAdStorageControllerRegistryFactory(
      Provider<AdStorageControllerImpl.Factory> defaultFactoryProvider,
      Provider<BannerAdStorageController.Factory> bannerFactoryProvider,
      Provider<MrecAdStorageController.Factory> mrecFactoryProvider) {
    this.defaultFactoryProvider = defaultFactoryProvider;
    this.bannerFactoryProvider = bannerFactoryProvider;
    this.mrecFactoryProvider = mrecFactoryProvider;
  }

  @Override
  public AdStorageControllerRegistry get() {
    // All three providers are resolved before the module method runs, so a failure in any of them
    // prevents the registry from being built.
    return provideAdStorageControllerRegistry(defaultFactoryProvider.get(), bannerFactoryProvider.get(), mrecFactoryProvider.get());
  }

  public static AdStorageModule_ProvideAdStorageControllerRegistryFactory create(
      Provider<AdStorageControllerImpl.Factory> defaultFactoryProvider,
      Provider<BannerAdStorageController.Factory> bannerFactoryProvider,
      Provider<MrecAdStorageController.Factory> mrecFactoryProvider) {
    // Returns a new factory per call around the same three providers.
    return new AdStorageModule_ProvideAdStorageControllerRegistryFactory(defaultFactoryProvider, bannerFactoryProvider, mrecFactoryProvider);
  }

  public static AdStorageControllerRegistry provideAdStorageControllerRegistry(
      AdStorageControllerImpl.Factory defaultFactory,
      BannerAdStorageController.Factory bannerFactory, MrecAdStorageController.Factory mrecFactory) {
    // INSTANCE is the module object's single instance, so no module has to be passed in, unlike
    // factories for instance provides methods.
    return Preconditions.checkNotNullFromProvides(AdStorageModule.INSTANCE.provideAdStorageControllerRegistry(defaultFactory, bannerFactory, mrecFactory));
  }
}
