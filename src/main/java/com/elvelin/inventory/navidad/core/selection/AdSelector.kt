package com.elvelin.inventory.navidad.core.selection

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

/**
 * Interface representing an ad selector within the SDK.
 * Each implementation should represent a separate implementation logic for an ad selection workflow.
 */
interface AdSelector {

    /**
     * Identifies this selector instance. It is distinct from adSelectorType, which picks the
     * selection strategy.
     */
    val adSelectorId: String
    val adSelectorType: AdSelectors
    /**
     * Upper bound on one selection run, in milliseconds. The factory is given selectorTimeoutSecs,
     * so an implementation converts seconds to millis, e.g. 3 becomes 3000.
     */
    val selectorTimeoutMillis: Long

    /**
     * Initiates the ad selection process, involving fulfilling demand partner requests, selecting
     * the ad with the highest price and returning it as an AdSelectorResults instance. If the ad selector
     * fails to manage any ads or encounters a timeout, it returns null.
     *
     * @param adAdapters List of ad adapters that support the ad unit type and are initialised.
     * @param adStorageController An instance of the AdStorageController responsible for reading and writing ads.
     * @return An instance of AdSelectorResults containing the selected ad with the highest price
     * or null if no ads are managed by the ad selector or the process times out.
     */
    @Throws(InterruptedException::class)
    fun startSelection(
        activity: Activity,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        adAdapters: List<AdAdapter>,
        stopConditions: List<StopCondition>,
        adSelectorProcessors: List<AdSelectorProcessor>?,
        adStorageController: AdStorageController,
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext
    ): AdSelectorResults? {
        // The default body returns null, which callers treat the same as "no ad managed or timed
        // out". Implementations must override this method to produce any result.
        return null
    }

    /**
     * Narrows the configured stop conditions down to those that apply to the given selection
     * context. The returned list may be empty.
     */
    fun getActiveStopConditions(
        selectionContext: SelectionContext,
        stopConditions: List<StopCondition>
    ): List<StopCondition>
}
