/*
 * Runs one tail-mediation ad request through the processor lifecycle that BaseAdSelectorProcessor
 * supplies. preProcess builds a new RequestContext, process reports the request and hands off to
 * the base class, and postProcess reports the outcome according to the final state. preProcess
 * takes any Amazon header-bidding result from the separate RTB storage and merges its provider id
 * with the pre-cached processor's provider into a semicolon-joined partner string, together with a
 * score and an adjustment factor. If the adapter is filtered, the request stops before any Bugsnag
 * metadata is written.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting

class TailMediationSelectorProcessor(
    adAdapter: AdAdapter,
    adUnit: AdUnits,
    adStorageController: AdStorageController,
    private val rtbStorageController: AdStorageController,
    taskExecutorService: TaskExecutorService,
) : BaseAdSelectorProcessor(adAdapter, adUnit, adStorageController, taskExecutorService) {
    override val type = Types.TAIL_MEDIATION

    /**
     * Adds the loaded ad to the shared storage first, then dispatches the loaded event through the
     * selector controller context, if the request context chain is non-null.
     */
    override fun postLoaded() {
        adStorage.createAndAddAdResult(adAdapter)
        adAdapter.requestContext?.selectionContext?.selectorControllerContext?.dispatchAdLoaded(
            taskExecutorService
        )
    }

    override fun cleanUp() {
        adAdapter.cleanup()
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
    ): States {
        // The list always starts with one empty RtbContext. The Amazon winning context, when
        // present, is appended after it, so the list holds one or two entries.
        val rtbContexts = mutableListOf(RtbContext())
        var thirdPartyPartners: String? = null
        var thirdPartyAdResponse: Map<String, Any?>?

        // Attach the Amazon header-bidding result, if one was loaded
        rtbStorageController.retrieveAdResults(null)?.find {
            // Both the network name and the type are checked, so the cast below cannot fail.
            it.adAdapter.adNetworkName == "amazon_publisher_services" && it.adAdapter is RtbAdAdapter
        }?.let {
            val amazonAdapter = it.adAdapter as RtbAdAdapter
            logger().debug("Pre process added Amazon data")

            amazonAdapter.winningContext?.let { rtbContext ->
                rtbContexts += rtbContext
                rtbContext.thirdPartyAdResponse?.let { response ->
                    thirdPartyAdResponse = response
                    // The partner is set only when the response has an amazon_ad_response entry.
                    // An error-only response leaves it null, but the error is still forwarded
                    // below.
                    thirdPartyPartners = if (response["amazon_ad_response"] != null) {
                        it.adAdapter.adProviderId
                    } else {
                        null
                    }

                    // This writes into the adapter's current request context, not the
                    // newRequestContext built below. If that context or its map is null, the error
                    // is dropped.
                    thirdPartyAdResponse?.get("amazon_ad_error")?.let { error ->
                        this.adAdapter.requestContext?.rtbContext?.thirdPartyAdResponse?.put(
                            "amazon_ad_error",
                            error
                        )
                    }
                }
            }
        }

        // The score comes from the pre-cached processor's adapter when one is given, otherwise
        // from this adapter.
        val priorityAdProvider = preCachedProcessor?.adAdapter ?: adAdapter
        var tailMediationScores = priorityAdProvider.score?.toDouble()
        var tailMediationPartners = thirdPartyPartners
        var tailMediationAdjustmentFactor: Double? = null

        // Partners are merged and the factor is chosen only when the chosen provider has a score.
        // For example, Amazon id "A" and pre-cached id "B" give "A;B". With no Amazon partner the
        // result is "B", and with no pre-cached processor it stays "A".
        if (tailMediationScores != null) {
            preCachedProcessor?.adAdapter?.let {
                if (!tailMediationPartners.isNullOrBlank()) {
                    tailMediationPartners = "$tailMediationPartners;${it.adProviderId}"
                } else {
                    tailMediationPartners = it.adProviderId
                }
            }
            // An explicit scoreAdjustmentFactor argument takes precedence over the provider's own
            // factor.
            tailMediationAdjustmentFactor =
                scoreAdjustmentFactor ?: priorityAdProvider.tailMediationAdjustmentFactor
            logger().debug("Pre process added mediation data $tailMediationPartners, ${priorityAdProvider.score}")
        }

        val newRequestContext = RequestContext(
            selectionContext = selectionContext,
            requestIndex = requestIndex,
            adUnit = adUnit,
            rtbContexts = rtbContexts,
            useSplitCallbackDispatcher = true,
            tailMediationPartner = tailMediationPartners,
            tailMediationScore = priorityAdProvider.score?.toDouble(),
            tailMediationAdjustmentFactor = tailMediationAdjustmentFactor,
        )

        // The storage count is stored on the adapter before the filter check runs.
        adAdapter.storageCount = adStorage.getStorageSizeForAdapter(adAdapter)

        // Any non-null filter result tracks the request as filtered and returns STOPPED, so no
        // Bugsnag metadata is recorded.
        adAdapter.getActiveAdapterFilter(newRequestContext)?.let {
            adAdapter.adAdapterCallbackDispatcher.trackAdRequestFiltered(adAdapter, it)
            logger().debug("${adAdapter.adProviderId} is filtered")
            return States.STOPPED
        }

        // requestIndex is zero-based, so an index of 2 records 3 providers requested.
        BugsnagReporting.addMetadataByAdType(
            "numberOfAdProvidersRequestedFor",
            requestIndex + 1,
            selectionContext.adType,
        )
        BugsnagReporting.addMetadataByAdType(
            "lastRequestedAdProviderFor",
            adAdapter.adNetworkName,
            selectionContext.adType,
        )

        return States.ACTIVE
    }

    /**
     * Reports the request with the partner, the non-zero score and the factor from the request
     * context before the base class begins loading.
     */
    override fun process(activity: Activity): States {
        val params = AdAdapterCallbackDispatcherParams(
            adAdapter.requestContext?.tailMediationPartner,
            score = adAdapter.requestContext?.nonZeroTailMediationScore,
            adjustedScoreFactor = adAdapter.requestContext?.tailMediationAdjustmentFactor,
        )
        adAdapter.adAdapterCallbackDispatcher.trackAdRequested(
            adAdapter,
            params
        )

        return super.process(activity)
    }

    override fun postProcess() {
        logger().debug("Post process - $state")

        when (state) {
            // A request that is still ACTIVE here is cleaned up without any tracking event, the
            // same as STOPPED.
            States.STOPPED, States.ACTIVE -> adAdapter.cleanup()
            // Marks the result as stored and reports the revenue details from the request context.
            // The adapter is not cleaned up in this branch.
            States.LOADED -> {
                adAdapter.requestContext?.onAdResultStored()

                val partners = adAdapter.requestContext?.tailMediationPartner
                val precision = adAdapter.requestContext?.tailMediationPricePrecision
                val revenue = adAdapter.requestContext?.tailMediationRevenue
                val creativeId = adAdapter.requestContext?.tailMediationCreativeId

                adAdapter.adAdapterCallbackDispatcher.trackAdLoaded(
                    adAdapter,
                    AdAdapterCallbackDispatcherParams(
                        revenuePartner = partners,
                        creativeId = creativeId,
                        revenue = revenue,
                        revenuePrecision = precision,
                    ),
                )
            }

            // Reports the failure with the base class's loadError, then releases the adapter.
            States.FAILED, States.TIMEOUT -> {
                adAdapter.adAdapterCallbackDispatcher.trackAdLoadFailed(adAdapter, loadError, null)
                adAdapter.cleanup()
            }

            else -> {}
        }
    }
}
