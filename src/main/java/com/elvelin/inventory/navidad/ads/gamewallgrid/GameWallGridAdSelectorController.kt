/*
 * Decides whether the game wall grid unit is enabled, runs ad selection and exposes the icon data
 * of the ad it stored. Enablement holds only when the fetched config is present and has an entry
 * for this controller's ad unit. Selection runs through the base controller, but with the caller's
 * load callback wrapped, so that a failed load starts selection again after a delay instead of
 * reaching the caller. Icon data is read from the ad result that is held in storage at the time of
 * the call.
 */
package com.elvelin.inventory.navidad.ads.gamewallgrid

import android.app.Activity
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.core.AdIconData
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.valueOrNull
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.interstitials.GameWallGridBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.ComponentRunningController
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.BaseAdSelectorController
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.sirius.api.AdInfo
import kotlinx.coroutines.launch

class GameWallGridAdSelectorController(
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
    /**
     * A failed config fetch gives null through valueOrNull, so it returns false rather than
     * throwing, just as a config with no entry for adUnit does.
     */
    suspend fun isEnabled(): Boolean {
        val configService = appServices.configService
        val config = configService.getOrFetchConfig().valueOrNull() as InventoryConfig?
        return config?.adUnitConfigBy(adUnit) != null
    }

    override suspend fun startSelection(
        activity: Activity,
        o7AdsLoadCallback: O7AdsLoadCallback?,
    ) {
        // Only successes are forwarded, and a null caller callback simply drops them; a failure is
        // never forwarded but schedules another attempt.
        super.startSelection(
            activity = activity,
            o7AdsLoadCallback = object : O7AdsLoadCallback {
                override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
                    o7AdsLoadCallback?.onAdLoaded(adInfo, params)

                }

                override fun onAdLoadFailed(error: SiriusError) {
                    val appServices = appServices
                    // onAdLoadFailed is not a suspend function, so the restart is launched on the
                    // executor's scope; the caller's callback is passed on so that later attempts
                    // report to it too.
                    appServices.taskExecutorService.scope.launch {
                        restartSelectionAfterDelay(
                            adUnits = adUnit,
                            activity = activity,
                            o7AdsLoadCallback = o7AdsLoadCallback,
                            error = error
                        )
                    }
                }

            }
        )
    }

    /**
     * Returns null when storage holds no result or when the stored adapter is not a
     * GameWallGridBaseAdAdapter.
     */
    fun getIconData(): AdIconData? {
        return adStorageController.retrieveAdResult(null)?.adAdapter
            ?.let { it as? GameWallGridBaseAdAdapter }
            ?.let { it.iconData }
    }
}
