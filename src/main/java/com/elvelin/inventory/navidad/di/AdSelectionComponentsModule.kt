/*
 * Wires the ad selection collaborators. StopConditionFactory is constructed by hand from the
 * lifecycle provider. The adapter registry, selector registry, adapter filter factory and
 * price-discovery state store interfaces are bound to their implementations, all as per-component
 * singletons. AppLifecycleModule is included, so its bindings come with this module.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistryImpl
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactory
import com.elvelin.inventory.navidad.core.factories.AdAdapterFilterFactoryImpl
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.pricediscovery.SharedPreferencesPriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistryImpl
import com.elvelin.inventory.navidad.core.selection.StopConditionFactory
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(
    includes = [
        AppLifecycleModule::class,
    ],
)
internal interface AdSelectionComponentsModule {
    @Module
    companion object {
        @Provides
        @Singleton
        @JvmStatic
        fun provideStopConditionFactory(
            appLifecycleProvider: AppLifecycleProvider,
        ): StopConditionFactory {
            return StopConditionFactory(appLifecycleProvider)
        }
    }

    @Binds
    @Singleton
    fun provideAdAdapterRegistry(adAdapterRegistry: AdAdapterRegistryImpl): AdAdapterRegistry

    @Binds
    @Singleton
    fun provideAdSelectorRegistry(adSelectorRegistry: AdSelectorRegistryImpl): AdSelectorRegistry

    @Binds
    @Singleton
    fun provideAdAdapterFilterFactory(adAdapterFilterFactory: AdAdapterFilterFactoryImpl): AdAdapterFilterFactory

    /**
     * Every PriceDiscoveryStateStore consumer gets the same
     * SharedPreferencesPriceDiscoveryStateStore instance, so state written through one reference
     * is seen through all.
     */
    @Binds
    @Singleton
    fun providePriceDiscoveryStateStore(
        impl: SharedPreferencesPriceDiscoveryStateStore,
    ): PriceDiscoveryStateStore
}
