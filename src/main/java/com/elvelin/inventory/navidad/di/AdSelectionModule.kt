/*
 * Provides one AdSelectorControllerRegistry per component. It is built from the adapter and
 * selector registries, the storage controller registry, the task executor, AppServices, the
 * lifecycle provider and the yield optimizer factory, each resolved from the graph.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.registry.AdSelectorControllerRegistry
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Unlike the interface modules, this is a class with an instance provider method. When no module
 * instance is passed in, Dagger creates it through its no-argument constructor.
 */
@Module
internal class AdSelectionModule {
    @Provides
    @Singleton
    fun providesAdSelectorControllerRegistry(
        adAdapterRegistry: AdAdapterRegistry,
        adSelectorRegistry: AdSelectorRegistry,
        adStorageControllerRegistry: AdStorageControllerRegistry,
        taskExecutorService: TaskExecutorService,
        appServices: AppServices,
        appLifecycleProvider: AppLifecycleProvider,
        yieldOptimizerFactory: YieldOptimizerFactory,
    ): AdSelectorControllerRegistry {
        // Arguments are positional, so this order must follow the constructor's parameter list.
        return AdSelectorControllerRegistry(
            adAdapterRegistry,
            adSelectorRegistry,
            adStorageControllerRegistry,
            taskExecutorService,
            appServices,
            appLifecycleProvider,
            yieldOptimizerFactory,
        )
    }
}
