/*
 * Selector controller for rewarded ad units that reuses the base selection flow and adds a delayed
 * retry when a load fails. At construction it sets the publisher config to the rewarded variant
 * for its ad unit. startSelection hands the base class a wrapper in place of the caller's load
 * callback. A successful load is passed straight through to the caller. A failed load is not
 * reported to the caller here; instead a coroutine on the task executor's scope calls
 * restartSelectionAfterDelay with the same activity, the original callback and the error.
 */
package com.elvelin.inventory.navidad.ads.rewarded.core

import android.app.Activity
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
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
import com.elvelin.sirius.api.AdInfo
import kotlinx.coroutines.launch

class RewardedAdSelectorController(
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
    adAdapterRegistry = adAdapterRegistry,
    adSelectorRegistry = adSelectorRegistry,
    adStorageController = adStorageController,
    taskExecutorService = taskExecutorService,
    appServices = appServices,
    componentRunningController = componentRunningController,
    appLifecycleProvider = appLifecycleProvider,
    adUnit = adUnit,
    yieldOptimizerFactory = yieldOptimizerFactory,
) {

    init {
        // Set in init, so the config is in place before any call to startSelection.
        publisherAdConfig = PublisherAdConfig.Rewarded(adUnit)
    }

    override suspend fun startSelection(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?
    ) {
        // Every load result from the base flow comes back through this wrapper, never straight to
        // the caller.
        super.startSelection(
            activity,
            object : O7AdsLoadCallback {
                override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
                    // The caller's callback may be null; in that case a successful load is not
                    // reported to anyone.
                    o7AdsLoadCallback?.onAdLoaded(adInfo, params)
                }

                override fun onAdLoadFailed(error: SiriusError) {
                    // onAdLoadFailed is not a suspend function, so the suspending restart is
                    // launched on the executor's scope rather than awaited. It receives the
                    // caller's original callback, which may be null, rather than this wrapper.
                    appServices.taskExecutorService.scope.launch {
                        restartSelectionAfterDelay(adUnit, activity, o7AdsLoadCallback, error)
                    }
                }
            }
        )
    }
}
