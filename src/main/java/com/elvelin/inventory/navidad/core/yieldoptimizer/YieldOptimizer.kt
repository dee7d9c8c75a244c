package com.elvelin.inventory.navidad.core.yieldoptimizer

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.elvelin.inventory.navidad.o7.config.AdUnit
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import java.math.BigDecimal

/**
 * Interface for the selection engine that drives the discovery and prioritization
 * of Ad Providers.
 */
interface YieldOptimizer {
    /**
     * Initiates the optimization and loading flow.
     */
    suspend fun startSelection(
        activity: Activity,
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adStorageController: AdStorageController,
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext
    ): AdSelectorResults

    /** Signals intent to show an ad. */
    fun notifyShowRequested()

    /** Notifies the engine that an ad was shown. */
    fun notifyAdShown(adProviderId: String)

    /** Notifies the engine that an ad was closed after showing. */
    fun notifyAdClosed(adProviderId: String, onProcessed: (Boolean) -> Unit = {})

    /**
     * Updates the yield optimizer's state with the revenue received by a
     * played ad.
     */
    fun notifyAdRevenue(adProviderId: String, revenue: BigDecimal)

    /** Registers the observer for the best loaded ad. */
    fun setBestLoadedAdObserver(observer: BestLoadedAdObserver?)
}
