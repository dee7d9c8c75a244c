/*
 * Builds and caches one ad selector controller per ad unit, choosing the controller class from the
 * unit's ad type. Each controller gets the same shared services held by this registry, plus two
 * per-unit pieces: the component running controller for the unit, and the storage controller from
 * AdStorageControllerRegistry.getInstance. Because that storage comes from the storage registry's
 * cache, a unit's selector and its plain storage share one instance. getInstance is the cached
 * entry point, while the public banner and rewarded builders create a new controller on every
 * call.
 */
package com.elvelin.inventory.navidad.core.registry

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.core.BannerAdSelectorController
import com.elvelin.inventory.navidad.ads.gamewallgrid.GameWallGridAdSelectorController
import com.elvelin.inventory.navidad.ads.mrec.core.MrecAdSelectorController
import com.elvelin.inventory.navidad.ads.rewarded.core.RewardedAdSelectorController
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.AdSelectorController
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.BaseAdSelectorController
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory
import java.util.concurrent.ConcurrentHashMap

class AdSelectorControllerRegistry(
    private val adAdapterRegistry: AdAdapterRegistry,
    private val adSelectorRegistry: AdSelectorRegistry,
    private val adStorageControllerRegistry: AdStorageControllerRegistry,
    private val taskExecutorService: TaskExecutorService,
    private val appServices: AppServices,
    private val appLifecycleProvider: AppLifecycleProvider,
    private val yieldOptimizerFactory: YieldOptimizerFactory,
) {
    /**
     * Keyed by ad unit and filled only by getInstance; a controller returned straight from
     * getBannerInstance or getRewardedInstance is never stored here.
     */
    private val cache = ConcurrentHashMap<AdUnits, AdSelectorController>()

    /**
     * Builds a new controller on each call. Two direct calls for the same unit give two separate
     * banner controllers that still share one storage controller, since storage comes from the
     * storage registry's per-unit cache.
     */
    fun getBannerInstance(adUnit: AdUnits): BannerAdSelectorController {
        return BannerAdSelectorController(
            adAdapterRegistry,
            adSelectorRegistry,
            adStorageControllerRegistry.getInstance(adUnit),
            taskExecutorService,
            appServices,
            ComponentRunningControllerRegistry.getController(adUnit),
            appLifecycleProvider,
            adUnit,
            yieldOptimizerFactory,
        )
    }

    /**
     * Same wiring as the banner builder but with the rewarded subclass, and likewise uncached
     * here, so repeated direct calls give distinct controllers.
     */
    fun getRewardedInstance(adUnit: AdUnits): RewardedAdSelectorController {
        return RewardedAdSelectorController(
            adAdapterRegistry,
            adSelectorRegistry,
            adStorageControllerRegistry.getInstance(adUnit),
            taskExecutorService,
            appServices,
            ComponentRunningControllerRegistry.getController(adUnit),
            appLifecycleProvider,
            adUnit,
            yieldOptimizerFactory,
        )
    }

    /**
     * Returns the single cached controller for the unit and builds it on the first request. Every
     * branch below passes the same nine arguments in the same order, so a change to the shared
     * constructor signature has to be made in all of them.
     */
    fun getInstance(adUnit: AdUnits): AdSelectorController {
        // Kotlin's getOrPut on a ConcurrentMap stores with putIfAbsent. Two threads racing on a
        // new unit may both build a controller, but only the first one stored is kept and returned
        // to both.
        return cache.getOrPut(adUnit) {
            // There is no else branch, so as an expression this when must cover every AdTypes
            // value, and adding a type there breaks compilation until a branch is added.
            // Interstitial, native, splash and hot splash use the base controller, while banner,
            // rewarded, MREC and game wall grid get their own subclasses.
            when (adUnit.type) {
                AdTypes.BANNER -> getBannerInstance(adUnit)
                AdTypes.INTERSTITIAL -> {
                    BaseAdSelectorController(
                        adAdapterRegistry,
                        adSelectorRegistry,
                        adStorageControllerRegistry.getInstance(adUnit),
                        taskExecutorService,
                        appServices,
                        ComponentRunningControllerRegistry.getController(adUnit),
                        appLifecycleProvider,
                        adUnit,
                        yieldOptimizerFactory,
                    )
                }
                AdTypes.REWARDED -> getRewardedInstance(adUnit)
                AdTypes.NATIVE -> {
                    BaseAdSelectorController(
                        adAdapterRegistry,
                        adSelectorRegistry,
                        adStorageControllerRegistry.getInstance(adUnit),
                        taskExecutorService,
                        appServices,
                        ComponentRunningControllerRegistry.getController(adUnit),
                        appLifecycleProvider,
                        adUnit,
                        yieldOptimizerFactory,
                    )
                }
                AdTypes.MREC -> {
                    MrecAdSelectorController(
                        adAdapterRegistry,
                        adSelectorRegistry,
                        adStorageControllerRegistry.getInstance(adUnit),
                        taskExecutorService,
                        appServices,
                        ComponentRunningControllerRegistry.getController(adUnit),
                        appLifecycleProvider,
                        adUnit,
                        yieldOptimizerFactory,
                    )
                }
                AdTypes.SPLASH -> {
                    BaseAdSelectorController(
                        adAdapterRegistry,
                        adSelectorRegistry,
                        adStorageControllerRegistry.getInstance(adUnit),
                        taskExecutorService,
                        appServices,
                        ComponentRunningControllerRegistry.getController(adUnit),
                        appLifecycleProvider,
                        adUnit,
                        yieldOptimizerFactory,
                    )
                }
                AdTypes.HOT_SPLASH -> {
                    BaseAdSelectorController(
                        adAdapterRegistry,
                        adSelectorRegistry,
                        adStorageControllerRegistry.getInstance(adUnit),
                        taskExecutorService,
                        appServices,
                        ComponentRunningControllerRegistry.getController(adUnit),
                        appLifecycleProvider,
                        adUnit,
                        yieldOptimizerFactory,
                    )
                }
                AdTypes.GAME_WALL_GRID -> {
                    GameWallGridAdSelectorController(
                        adAdapterRegistry,
                        adSelectorRegistry,
                        adStorageControllerRegistry.getInstance(adUnit),
                        taskExecutorService,
                        appServices,
                        ComponentRunningControllerRegistry.getController(adUnit),
                        appLifecycleProvider,
                        adUnit,
                        yieldOptimizerFactory,
                    )
                }
            }
        }
    }
}
