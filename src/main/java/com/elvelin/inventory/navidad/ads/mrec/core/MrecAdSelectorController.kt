/*
 * Holds the MREC ad selector controller, a BaseAdSelectorController that restarts ad selection
 * whenever a stored MREC result reaches its end. At construction it launches a coroutine on the
 * task executor's scope that collects the storage controller's result-change flow. On each change
 * it reads the current result back from storage and calls startSelectionInternally only if that
 * result exists and is in the ENDING state. The app-stop hook is overridden to do nothing.
 */
package com.elvelin.inventory.navidad.ads.mrec.core

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.ComponentRunningController
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.BaseAdSelectorController
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory
import com.elvelin.inventory.navidad.logging.logger
import kotlinx.coroutines.launch

class MrecAdSelectorController(
    adAdapterRegistry: AdAdapterRegistry,
    adSelectorRegistry: AdSelectorRegistry,
    adStorageController: AdStorageController,
    taskExecutorService: TaskExecutorService,
    appServices: AppServices,
    componentRunningController: ComponentRunningController,
    appLifecycleProvider: AppLifecycleProvider,
    adUnit: AdUnits,
    yieldOptimizerFactory: YieldOptimizerFactory,
) : BaseAdSelectorController(
    adAdapterRegistry,
    adSelectorRegistry,
    adStorageController,
    taskExecutorService,
    appServices,
    componentRunningController,
    appLifecycleProvider,
    adUnit,
    yieldOptimizerFactory,
) {
    init {
        // Restart selection whenever the stored ad result changes
        taskExecutorService.scope.launch {
            // The emitted value is ignored, and onAddResultChanged reads the current result from
            // storage instead.
            adStorageController.onResultChanged.collect {
                onAddResultChanged()
            }
        }
    }

    private fun onAddResultChanged() {
        logger().debug("onAddResultChanged()")

        val adUnitResult = adStorageController.retrieveAdResult(null)
        // With no stored result there is nothing to react to, so selection is left as it is.
        if (adUnitResult == null) {
            logger().debug("onAddResultChanged() - result null - Exit")
            return
        }

        // Any state other than ENDING exits, so only a result that has reached ENDING starts a new
        // selection.
        if (adUnitResult.state !=AdUnitResultStates.ENDING) {
            logger().debug("onAddResultChanged() - not in ending state - Exit")
            return
        }

        startSelectionInternally()
    }

    /**
     * This empty override means this controller takes no action when the app stops.
     */
    override fun onAppStop() {
        // Nothing
    }
}
