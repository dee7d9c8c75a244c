/*
 * Assembles AdDisplayControllerRegistry, one per component. It joins the default and banner
 * display registries and result processors with storage, task execution, display-state,
 * choreographer and lifecycle dependencies. The qualifiers on the parameters pick which variant of
 * each registry and processor reaches which constructor slot.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.BannerAdUnitResultProcessor
import com.elvelin.inventory.navidad.ads.banners.ui.BannerAdContainerChoreographerImpl
import com.elvelin.inventory.navidad.ads.mrec.ui.MrecAdContainerChoreographer
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.NonFullscreenContainerDisplayStateController
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdUnitResultProcessor
import com.elvelin.inventory.navidad.core.registry.AdDisplayControllerRegistry
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.di.annotation.DisplayRegistry
import com.elvelin.inventory.navidad.di.annotation.ResultProcessor
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Any component that installs AdDisplayModule also gets every binding from these four modules,
 * without listing them itself.
 */
@Module(
    includes = [
        TaskExecutorModule::class,
        AdDisplayComponentsModule::class,
        CommonComponentsModule::class,
        AppLifecycleModule::class,
    ],
)
internal interface AdDisplayModule {
    companion object {
        /**
         * Unqualified parameters resolve by type alone. Qualified ones must match both the type
         * and the annotation, so a missing qualified binding fails at compile time.
         */
        @Provides
        @Singleton
        fun providesAdDisplayControllerRegistry(
            @DisplayRegistry.Default adDisplayRegistry: AdDisplayRegistry,
            @ResultProcessor.Default adUnitResultProcessor: AdUnitResultProcessor,
            adStorageControllerRegistry: AdStorageControllerRegistry,
            taskExecutorService: TaskExecutorService,
            appServices: AppServices,
            displayStateControllerFactory: NonFullscreenContainerDisplayStateController.Factory,
            @DisplayRegistry.Banner bannerAdDisplayRegistry: AdDisplayRegistry,
            @ResultProcessor.Banner bannerAdUnitResultProcessor: BannerAdUnitResultProcessor,
            bannerAdContainerChoreographerFactory: BannerAdContainerChoreographerImpl.Factory,
            mrecAdContainerChoreographerFactory: MrecAdContainerChoreographer.Factory,
            appLifecycleProvider: AppLifecycleProvider,
        ): AdDisplayControllerRegistry {
            // Arguments are positional, and the two AdDisplayRegistry values share a type.
            // Swapping them would still compile but would put the banner registry in the default
            // slot, so keep this order aligned with the constructor.
            return AdDisplayControllerRegistry(
                adDisplayRegistry,
                adUnitResultProcessor,
                adStorageControllerRegistry,
                taskExecutorService,
                appServices,
                displayStateControllerFactory,
                bannerAdDisplayRegistry,
                bannerAdUnitResultProcessor,
                bannerAdContainerChoreographerFactory,
                mrecAdContainerChoreographerFactory,
                appLifecycleProvider,
            )
        }
    }
}
