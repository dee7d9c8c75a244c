/*
 * Runs a header-bidding renderer adapter through the selection lifecycle, using winning bids that
 * RTB adapters left in a separate RTB storage. preLoad and preProcess each build a request context
 * and return or set STOPPED when the adapter's filter rejects it. process records the ad-request
 * event and then defers loading to the base class. postProcess reports the outcome according to
 * the current state. postLoaded stores the result, dispatches the loaded event and expires the RTB
 * results that the ad consumed.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.adapters.getAdapterPriceThreshold
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.isRtbBidValid
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger

import kotlinx.coroutines.runBlocking

class HbRendererAdSelectorProcessor(
    adAdapter: AdAdapter,
    adUnit: AdUnits,
    adStorageController: AdStorageController,
    private val rtbStorageController: AdStorageController,
    taskExecutorService: TaskExecutorService
) : BaseAdSelectorProcessor(adAdapter, adUnit, adStorageController, taskExecutorService) {
    override val type = Types.HB_RENDERER

    /**
     * Cached in process only for the ad-requested event; postProcess reads the threshold from the
     * adapter again instead of using this field.
     */
    private var priceThreshold: Double? = null

    override fun preLoad(
        selectionContext: SelectionContext,
        selControllerCtx: SelectorControllerContext,
        activity: Activity,
        idx: Int
    ) {
        // Set before the filter check, so a filtered adapter ends preLoad as STOPPED.
        state = States.ACTIVE

        // Here rtbContexts are reused from the adapter's existing request context, if any, whereas
        // preProcess pulls fresh winners from RTB storage.
        val requestContext = RequestContext(
            selectionContext = selectionContext,
            requestIndex = idx,
            adUnit = adUnit,
            isRtbDataConsumer = true,
            rtbContexts = adAdapter.requestContext?.rtbContexts,
            useSplitCallbackDispatcher = true,
        )

        // The stored-result count is refreshed before the filter is evaluated.
        adAdapter.storageCount = adStorage.getStorageSizeForAdapter(adAdapter)

        val filter = adAdapter.getActiveAdapterFilter(requestContext)
        if (filter != null) {
            logger().debug("${adAdapter.adProviderId} is filtered - ${filter.filterReason}")
            state = States.STOPPED
        } else {
            logger().debug("${adAdapter.adProviderId} pre load")

            // Blocks the calling thread until the suspending privacy setup returns, and runs only
            // for unfiltered adapters.
            runBlocking {
                adAdapter.configureHeaderBiddingPrivacy(activity)
            }
        }
    }

    override fun preProcess(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?
    ): States {
        // rtbContexts is null when RTB storage holds no results or no valid winner, and for AdX it
        // can be an empty list.
        val requestContext = RequestContext(
            selectionContext = selectionContext,
            requestIndex = requestIndex,
            adUnit = adUnit,
            isRtbDataConsumer = true,
            rtbContexts = getHbLoaderData(adAdapter),
            useSplitCallbackDispatcher = true,
        )
        requestContext.rtbImpressionExtension = rtbImpressionExtension

        adAdapter.storageCount = adStorage.getStorageSizeForAdapter(adAdapter)

        val filter = adAdapter.getActiveAdapterFilter(requestContext)
        // A filtered request is reported through the dispatcher here, while the ad-requested event
        // for an active one is sent later in process.
        if (filter != null) {
            adAdapter
                .adAdapterCallbackDispatcher
                .trackAdRequestFiltered(adAdapter, filter)

            logger().debug("${adAdapter.adProviderId} is filtered")
            return States.STOPPED
        }

        return States.ACTIVE
    }

    override fun process(activity: Activity): States {
        priceThreshold = adAdapter.getAdapterPriceThreshold()
        // Read from the request context that preProcess set up, so process is expected to run
        // after it.
        val revenuePartner = getRevenuePartner(adAdapter)

        adAdapter
            .adAdapterCallbackDispatcher
            .trackAdRequested(
                adAdapter, AdAdapterCallbackDispatcherParams(
                    revenuePartner = revenuePartner,
                    kvtT = priceThreshold,
                    creativeId = getEventDataForAdapterAndParameter(adAdapter, CREATIVE_ID),
                    campaignId = getEventDataForAdapterAndParameter(adAdapter, CAMPAIGN_ID),
                    score = adAdapter.score,
                    adjustedScoreFactor = adAdapter.tailMediationAdjustmentFactor
                )
            )

        // The base class performs the actual load and returns the resulting state.
        return super.process(activity)
    }

    override fun postProcess() {
        logger().debug("Post process - $state for ${adAdapter.adProviderId}")

        when (state) {
            // Failure and timeout are reported with the creative type of the first bid in the
            // request's rtbContext, and then the adapter is cleaned up.
            States.FAILED,
            States.TIMEOUT -> {
                adAdapter
                    .adAdapterCallbackDispatcher
                    .trackAdLoadFailed(
                        adAdapter,
                        loadError,
                        AdAdapterCallbackDispatcherParams(
                            kvtT = adAdapter.getAdapterPriceThreshold(),
                            creativeType = adAdapter.requestContext?.rtbContext?.seatBid?.bid?.firstOrNull()?.ext?.prebid?.type?.name
                        )
                    )

                adAdapter.cleanup()
            }

            States.LOADED -> {
                val retrievedData = adAdapter.requestContext
                if (retrievedData != null) {
                    // The stored-result hook runs before the loaded event is tracked. Without a
                    // request context, only a log line is written and no loaded event is sent.
                    adAdapter.requestContext?.onAdResultStored()
                    adAdapter
                        .adAdapterCallbackDispatcher
                        .trackAdLoaded(adAdapter, AdAdapterCallbackDispatcherParams(
                            kvtT = adAdapter.getAdapterPriceThreshold(),
                            creativeType = retrievedData.rtbContext
                                ?.seatBid
                                ?.bid
                                ?.firstOrNull()
                                ?.ext
                                ?.prebid
                                ?.type
                                ?.name
                        ))
                } else {
                    logger().debug("Post process - loaded ${adAdapter.adProviderId} missing request context")
                }
            }

            // Adapters that were stopped, or that are still active at this point, are cleaned up
            // without any event. All other states are left untouched.
            States.STOPPED,
            States.ACTIVE -> adAdapter.cleanup()

            else -> {}
        }
    }

    override fun postLoaded() {
        // The ad result is added to storage before the loaded event is dispatched.
        adStorage.createAndAddAdResult(adAdapter)
        val requestContext = adAdapter.requestContext
        requestContext
            ?.selectionContext
            ?.selectorControllerContext
            ?.dispatchAdLoaded(taskExecutorService = taskExecutorService)

        val rtbExtensions = requestContext?.rtbContexts
        // Each consumed RTB context expires its own adapter's result for this selection in the RTB
        // storage.
        rtbExtensions?.forEach {
            rtbStorageController.expireAdResultForSelection(
                selectionId = requestContext.selectionId,
                adAdapterId = it.rtbAdAdapterId
            )
        }
    }

    /**
     * Retrieves every RTB result (null argument) and keeps the RtbAdAdapters whose winning context
     * passes isRtbBidValid for this adapter. For example, with valid prices 1.2, 3.5 and 2.0, AdX
     * gets all three and any other adapter gets only [3.5]. With no valid winners, a non-AdX
     * adapter gets null, while AdX gets an empty list.
     */
    private fun getHbLoaderData(adAdapter: AdAdapter): List<RtbContext>? {
        val adResults = rtbStorageController.retrieveAdResults(null) ?: return null

        val winningRtbExtensions = adResults
            .map { it.adAdapter as? RtbAdAdapter }
            .mapNotNull { it }
            .map { rtbAdapter ->
                val context = rtbAdapter.winningContext
                if (context != null && context.isRtbBidValid(adAdapter)) context else null
            }
            .mapNotNull { it }
            .let {
                // For AdX adapter we use all extensions, any other adapter only a single one.
                if (isAdx(adAdapter)) it else it.maxByOrNull { extension -> extension.price }
                    ?.let { item -> listOf(item) }
            } ?: return null

        return winningRtbExtensions
    }

    /**
     * AdX is detected only by an exact match on the network name.
     */
    private fun isAdx(adAdapter: AdAdapter) = adAdapter.adNetworkName == "google_ad_manager"

    /**
     * Joins the non-empty revenue-partner values with ";", so partners "a", "" and "b" give "a;b".
     * It returns null when there are no contexts or no non-empty values.
     */
    private fun getRevenuePartner(adAdapter: AdAdapter): String? {
        return adAdapter.requestContext?.rtbContexts
            ?.ifEmpty { null }
            ?.mapNotNull { rtbContext ->
                rtbContext.eventData[HB_REVENUE_PARTNER]?.ifEmpty { null }
            }
            ?.joinToString(";")?.ifEmpty { null }
    }

    /**
     * Takes the first RTB context whose publisherName equals the adapter's provider id. It returns
     * null if there is no such context or the key is missing.
     */
    private fun getEventDataForAdapterAndParameter(adAdapter: AdAdapter, parameter: String): String? {
        return adAdapter.requestContext?.rtbContexts
            ?.ifEmpty { null }
            ?.firstOrNull { rtbContext -> rtbContext.publisherName == adAdapter.adProviderId }
            ?.eventData
            ?.get(parameter)
    }
}
