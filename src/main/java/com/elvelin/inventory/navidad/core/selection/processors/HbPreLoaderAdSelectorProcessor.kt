/*
 * Runs one header-bidding pre-load step for a single ad adapter, storing what it loads in
 * preRtbStorageController, which the loader processor later reads. preProcess checks the adapter's
 * active filter and returns STOPPED or ACTIVE. process tracks the request and hands loading to the
 * base processor. postProcess stores the result or cleans up the adapter depending on the final
 * state. It reports through the same loader tracking calls as the loader processor.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting

/**
 * Loads ads into preRtbStorageController; its results are later read by HbLoaderAdSelectorProcessor
 * as extra RTB context.
 */
class HbPreLoaderAdSelectorProcessor(
    adAdapter: AdAdapter,
    adUnit: AdUnits,
    adStorageController: AdStorageController,
    private val preRtbStorageController: AdStorageController?,
    taskExecutorService: TaskExecutorService,
) :
    BaseAdSelectorProcessor(
        adAdapter,
        adUnit,
        adStorageController,
        taskExecutorService,
    ) {
    override val type: AdSelectorProcessor.Types
        get() {
            return AdSelectorProcessor.Types.HB_PRE_LOADER
        }

    override fun preProcess(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?,
    ): AdSelectorProcessor.States {

        // Unlike the loader processor, this context carries no RTB contexts and no block floor
        // price. storageCount is also not refreshed before filtering, so filters see whatever
        // count the adapter already holds.
        val requestContext = RequestContext(
            selectionContext = selectionContext,
            requestIndex = requestIndex,
            adUnit = adUnit,
            useSplitCallbackDispatcher = true,
        ).also {
            it.rtbImpressionExtension = rtbImpressionExtension
        }
        // A filtered request is tracked and STOPPED is returned before any Bugsnag metadata is
        // written.
        adAdapter.getActiveAdapterFilter(requestContext)
            ?.let { filter ->
                adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdRequestFiltered(
                    adAdapter, filter
                )
                logger().debug("${adAdapter.adProviderId} is filtered")
                return AdSelectorProcessor.States.STOPPED
            }

        // requestIndex is zero-based, so index 0 is reported as 1 provider requested.
        BugsnagReporting.addMetadataByAdType(
            "numberOfAdProvidersRequestedFor", requestIndex + 1, selectionContext.adType
        )
        BugsnagReporting.addMetadataByAdType(
            "lastRequestedAdProviderFor",
            adAdapter.adNetworkName,
            selectionContext.adType
        )
        return AdSelectorProcessor.States.ACTIVE
    }

    override fun process(activity: Activity): AdSelectorProcessor.States {
        // The request is tracked before loading is delegated to the base processor.
        adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdRequested(adAdapter)
        return super.process(activity)
    }

    override fun postProcess() {
        logger().debug("Post process - ${state} for ${adAdapter.adProviderId}")

        when (state) {
            AdSelectorProcessor.States.LOADED -> {
                // With a null preRtbStorageController the loaded ad is not stored, yet the load is
                // still tracked.
                preRtbStorageController?.createAndAddAdResult(adAdapter)
                // No winning-context event data is sent here; the loaded event always carries an
                // empty map.
                adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdLoaded(
                    adAdapter, mapOf()
                )
            }

            // STOPPED and ACTIVE only release the adapter. FAILED and TIMEOUT also track the load
            // error first, and any other state does nothing.
            AdSelectorProcessor.States.STOPPED,
            AdSelectorProcessor.States.ACTIVE
                -> {
                adAdapter.cleanup()
            }

            AdSelectorProcessor.States.FAILED,
            AdSelectorProcessor.States.TIMEOUT, -> {
                adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdLoadFailed(adAdapter, loadError)
                adAdapter.cleanup()
            }

            else -> {}
        }
    }
}
