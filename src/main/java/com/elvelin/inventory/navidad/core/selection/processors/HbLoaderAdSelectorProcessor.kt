/*
 * Runs one header-bidding load step for a single ad adapter, storing what it loads in
 * rtbStorageController. preProcess builds a RequestContext that carries the winning RTB contexts
 * already held for the same ad network, and records the adapter's current result count. It then
 * returns STOPPED if a filter applies, or ACTIVE otherwise. process tracks the request and hands
 * loading to the base processor. postProcess then either adds the loaded result to
 * rtbStorageController or cleans up the adapter, tracking each outcome. Because
 * rtbStorageController is both read and written, results from earlier loads feed later requests
 * for the same network.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting

/**
 * Loads ads into rtbStorageController, passing along winning RTB contexts already held in the
 * pre-loader and loader storages for the same network.
 */
class HbLoaderAdSelectorProcessor(
    adAdapter: AdAdapter,
    adUnit: AdUnits,
    adStorageController: AdStorageController,
    private val rtbStorageController: AdStorageController,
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
            return AdSelectorProcessor.Types.HB_LOADER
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

        // The context receives the combined RTB contexts from getHbLoaderData and uses floorPrice
        // as its block floor price; rtbImpressionExtension is assigned on the built object
        // afterwards.
        val requestContext = RequestContext(
            selectionContext = selectionContext,
            requestIndex = requestIndex,
            adUnit = adUnit,
            rtbContexts = getHbLoaderData(),
            useSplitCallbackDispatcher = true,
            blockFloorPrice = floorPrice,
        ).also {
            it.rtbImpressionExtension = rtbImpressionExtension
        }

        // Set before the filter check, so any filter in getActiveAdapterFilter can see how many
        // results this adapter already has in rtbStorageController.
        adAdapter.storageCount = rtbStorageController.getStorageSizeForAdapter(adAdapter)

        // A non-null filter skips the request. The filtering is tracked and STOPPED is returned
        // before any Bugsnag metadata is written, so a filtered adapter is never reported as
        // requested.
        adAdapter.getActiveAdapterFilter(requestContext)
            ?.let { filter ->
                adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdRequestFiltered(adAdapter, filter)
                logger().debug("${adAdapter.adProviderId} is filtered")
                return AdSelectorProcessor.States.STOPPED
            }

        // requestIndex is zero-based, so the provider at index 0 is reported as 1 provider
        // requested.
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
        // The request is tracked before the base processor's load runs.
        adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdRequested(adAdapter)
        return super.process(activity)
    }

    override fun postProcess() {
        logger().debug("Post process - ${state} for ${adAdapter.adProviderId}")

        // Each listed outcome state has its own branch; any other state falls through to the empty
        // else and leaves the adapter untouched.
        when (state) {
            AdSelectorProcessor.States.LOADED -> {
                // Storing the loaded result here makes it visible to later getHbLoaderData calls
                // and storageCount reads for the same network.
                rtbStorageController.createAndAddAdResult(adAdapter)
                adAdapter.adAdapterCallbackDispatcher.trackHbLoaderAdLoaded(
                    adAdapter, getHbLoaderEventData(adAdapter)
                )
            }

            // STOPPED and ACTIVE only release the adapter, without any tracking call.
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

    /**
     * Pre-loader contexts come first. If one list is null the other is returned as it is, and the
     * result is null only when both are. Example: two contexts from the pre-loader storage and one
     * from rtbStorageController give a list of three, with the pre-loader's two leading.
     */
    private fun getHbLoaderData(): List<RtbContext>? {
        val preHbLoaderList = getAllHbLoadersData(adAdapter, preRtbStorageController)
        val hbLoaderList = getAllHbLoadersData(adAdapter, rtbStorageController)
        return when {
            preHbLoaderList == null ||
                    hbLoaderList == null -> preHbLoaderList ?: hbLoaderList

            else -> (preHbLoaderList + hbLoaderList)
        }

    }

    private fun getAllHbLoadersData(
        adAdapter: AdAdapter, storage: AdStorageController?
    ): List<RtbContext>? {
        // Yields null only when storage is null or returns no list. Otherwise it yields a possibly
        // empty list of winning contexts from RTB adapters with the same network name; mapNotNull
        // drops adapters that have no winning context. An empty list is not null, so it still
        // takes the concatenation branch in getHbLoaderData.
        return storage?.retrieveAdResults(null)?.let { adUnitResultList ->
            adUnitResultList.mapNotNull { adUnitResult ->
                if (adAdapter.adNetworkName == adUnitResult.adAdapter.adNetworkName &&
                    adUnitResult.adAdapter is RtbAdAdapter
                ) {
                    (adUnitResult.adAdapter as RtbAdAdapter).winningContext
                } else {
                    null
                }
            }
        }
    }

    /**
     * Supplies the winning context's event data for loaded-event tracking. It returns null when
     * the adapter is not an RtbAdAdapter or has no winning context; a missing revenuePartner entry
     * is recorded as the text "null".
     */
    private fun getHbLoaderEventData(adAdapter: AdAdapter?): Map<String, String>? {
        return if (adAdapter is RtbAdAdapter) {
            val winningContext = (adAdapter).winningContext
            winningContext?.let {
                val eventData = it.eventData
                BugsnagReporting.addMetadataByAdType(
                    "lastLoadedAdBidderFor",
                    eventData["revenuePartner"] ?: "null",
                    adUnit.type
                )
                eventData
            }
        } else {
            null
        }
    }

    private fun updateSelectionContextWith(
        selectionContext: SelectionContext,
        adAdapter: AdAdapter
    ) {
        if (adAdapter is RtbAdAdapter) {
            adAdapter.winningContext
        }
    }
}
