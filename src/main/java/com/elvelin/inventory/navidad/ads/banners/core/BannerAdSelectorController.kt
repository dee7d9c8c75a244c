/*
 * Drives ad selection for one banner ad unit on top of BaseAdSelectorController. At construction
 * it starts a coroutine on the task executor's scope that listens for storage result changes and
 * reruns selection on each one. It also sets a standard-size banner config, which setAdSize can
 * replace later. The resolved auto-load decision is forwarded to an optional listener.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.ComponentRunningController
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.BaseAdSelectorController
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory

import kotlinx.coroutines.launch

import timber.log.Timber

class BannerAdSelectorController(adAdapterRegistry: AdAdapterRegistry,
                                 adSelectorRegistry: AdSelectorRegistry,
                                 adStorageController: AdStorageController,
                                 taskExecutorService: TaskExecutorService,
                                 appServices: AppServices,
                                 componentRunningController: ComponentRunningController,
                                 appLifecycleProvider: AppLifecycleProvider,
                                 adUnit: AdUnits,
                                 yieldOptimizerFactory: YieldOptimizerFactory
) : BaseAdSelectorController(adAdapterRegistry, adSelectorRegistry, adStorageController,
    taskExecutorService, appServices, componentRunningController, appLifecycleProvider, adUnit,
    yieldOptimizerFactory) {

    init {
        // The collection lives as long as the executor's scope, because this class neither keeps
        // the launched Job nor cancels it.
        taskExecutorService.scope.launch {
            adStorageController.onResultChanged.collect { result: AdStorageController.AdResultEvent.Changed ->
                Timber.v("$adUnit SelectorController onResultChanged: $result")
                onAddStorageResultChanged()
            }
        }
        // This is the default size until setAdSize is called. The config is rebuilt rather than
        // mutated, keeping the same ad unit.
        publisherAdConfig = PublisherAdConfig.Banner(adUnit, A11BannerAdSize.Standard)
    }

    /**
     * Receives the value passed to onAutoLoadResolved; while it is null the value is dropped.
     */
    var autoLoadListener: ((Boolean) -> Unit)? = null
    override fun onAutoLoadResolved(autoLoad: Boolean) {
        autoLoadListener?.invoke(autoLoad)
    }

    fun setAdSize(bannerAdSize: A11BannerAdSize) {
        publisherAdConfig = PublisherAdConfig.Banner(adUnit, bannerAdSize)
    }

    /**
     * Runs for every storage Changed event and is public, so it can also be triggered directly.
     * Each call starts a new selection pass.
     */
    fun onAddStorageResultChanged() {
        Timber.d("$adUnit SelectorController onAddStorageResultChanged()")
        startSelectionInternally()
    }
}
