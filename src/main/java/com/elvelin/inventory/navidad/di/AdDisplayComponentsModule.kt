/*
 * Builds the default and banner variants of the ad unit result processor and of the ad display
 * registry, each from the same AdStorageControllerRegistry. Qualifiers keep the variants apart,
 * since two providers return the same AdDisplayRegistry type. @Singleton keeps one instance of
 * each per component.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistryImpl
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor
import com.elvelin.inventory.navidad.core.display.BaseAdUnitResultProcessor
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.di.annotation.DisplayRegistry
import com.elvelin.inventory.navidad.di.annotation.ResultProcessor
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal interface AdDisplayComponentsModule {
    @Module
    companion object {
        @Provides
        @Singleton
        @ResultProcessor.Default
        @JvmStatic
        fun provideDefaultAdUnitResultProcessor(
            adStorageControllerRegistry: AdStorageControllerRegistry,
        ): AdUnitResultProcessor {
            return BaseAdUnitResultProcessor(
                adStorageControllerRegistry,
            )
        }

        @Provides
        @Singleton
        @JvmStatic
        @ResultProcessor.Banner
        fun provideBannerAdUnitResultProcessor(
            adStorageControllerRegistry: AdStorageControllerRegistry,
        ): BannerAdUnitResultProcessor {
            return BannerAdUnitResultProcessor(
                adStorageControllerRegistry,
            )
        }

        @Provides
        @Singleton
        @JvmStatic
        @DisplayRegistry.Default
        fun providesDefaultAdDisplayRegistry(
            adStorageControllerRegistry: AdStorageControllerRegistry,
        ): AdDisplayRegistry {
            return AdDisplayRegistryImpl(
                adStorageControllerRegistry,
            )
        }

        @Provides
        @Singleton
        @JvmStatic
        @DisplayRegistry.Banner
        fun providesBannerAdDisplayRegistry(
            adStorageControllerRegistry: AdStorageControllerRegistry,
        ): AdDisplayRegistry {
            return BannerAdDisplayRegistry(
                adStorageControllerRegistry,
            )
        }
    }
}
