/*
 * Supplies the set of AdAdapterFactory objects that AdAdapterFactoryModule.Companion builds from
 * an AppServices instance. On each call, get resolves AppServices from its provider and passes it
 * to the static provideModuleAdAdapterFactories. That method calls the module and checks the
 * result with Dagger's Preconditions.checkNotNullFromProvides, so a null set throws rather than
 * being injected.
 */
package com.elvelin.inventory.navidad.di;

import com.elvelin.inventory.navidad.AppServices;
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class AdAdapterFactoryModule_Companion_ProvideModuleAdAdapterFactoriesFactory implements Factory<Set<AdAdapterFactory>> {
  private final Provider<AppServices> appServicesProvider;

  public AdAdapterFactoryModule_Companion_ProvideModuleAdAdapterFactoriesFactory(
      Provider<AppServices> appServicesProvider) {
    this.appServicesProvider = appServicesProvider;
  }

  @Override
  public Set<AdAdapterFactory> get() {
    return provideModuleAdAdapterFactories(appServicesProvider.get());
  }

  public static AdAdapterFactoryModule_Companion_ProvideModuleAdAdapterFactoriesFactory create(
      Provider<AppServices> appServicesProvider) {
    return new AdAdapterFactoryModule_Companion_ProvideModuleAdAdapterFactoriesFactory(appServicesProvider);
  }

  public static Set<AdAdapterFactory> provideModuleAdAdapterFactories(AppServices appServices) {
    return Preconditions.checkNotNullFromProvides(AdAdapterFactoryModule.Companion.provideModuleAdAdapterFactories(appServices));
  }
}
