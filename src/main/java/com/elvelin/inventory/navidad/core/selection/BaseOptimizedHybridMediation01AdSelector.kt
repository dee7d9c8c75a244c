/*
 * Runs hybrid ad selection that holds back a loaded non-"google_ad_manager" HB_RENDERER result and
 * weighs it against later processors. loadProcessor compares the held result's adjusted price with
 * each SDK-comparable processor, and either delivers the held result or loads and resolves the
 * processor. resolveProcessorState counts non-STOPPED results into eventRequestIndex and decides
 * whether a LOADED processor is posted at once or held. After each iteration, the held result is
 * delivered when storage reports no READY results and either no stop conditions came back or
 * something is held. It is then forgotten.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity

import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationReason
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.logger

class BaseOptimizedHybridMediation01AdSelector(
    hbLoaderAdStorage: AdStorageController,
    taskExecutorService: TaskExecutorService,
    selectorTimeoutSecs: Int,
    private val notificationHandler: RtbNotificationHandler
) : BaseHybridMediation01AdSelector(
    hbLoaderAdStorage,
    null,
    taskExecutorService,
    selectorTimeoutSecs,
    RtbSelectorUtil(),
    notificationHandler
) {

    override val adSelectorType = AdSelectors.OPTIMIZED_HYBRID_MEDIATION_01

    /**
     * Index passed to each processor load. It starts at zero per iteration and advances once per
     * non-STOPPED result.
     */
    private var eventRequestIndex: Int = 0
    /**
     * The first loaded non-"google_ad_manager" HB_RENDERER of the current iteration. Only the
     * first is kept; it is cleared after every iteration.
     */
    private var preCachedProcessor: AdSelectorProcessor? = null

    override fun iterateProcessors(
        processors: List<AdSelectorProcessor>,
        adAdapters: List<AdAdapter>,
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        stopConditions: List<StopCondition>
    ): List<StopCondition> {
        // Inherited pricing and index state are reset so values from the previous selection do not
        // leak into this one.
        clearingPrice = 0.0
        eventRequestIndex = 0
        val iterateResult = super.iterateProcessors(
            processors,
            adAdapters,
            activity,
            selectionContext,
            selectorControllerContext,
            stopConditions
        )
        if (iterateResult.isEmpty() || preCachedProcessor != null) {
            // If adStorageController is null, the safe call yields null, which is not equal to 0,
            // so nothing is delivered here.
            if (adStorageController?.getAdResultCount(AdUnitResultStates.READY) == 0) {
                loadPrecached()

            }
        }
        // Dropping the held processor here keeps the next iteration from comparing against or
        // delivering a stale result.
        preCachedProcessor = null
        return iterateResult
    }

    override fun loadProcessor(
        processor: AdSelectorProcessor,
        adAdapters: List<AdAdapter>,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity,
        lastProcessor: AdSelectorProcessor?
    ) {
        // When the held result wins, the current processor is not loaded at all. For example, held
        // score 2.0 × factor 0.9 = 1.8 against SDK score 1.5 × factor 1.0 = 1.5: 1.8 >= 1.5, so
        // the held result is delivered. Ties also go to the held result.
        if (isSdkComparable(processor) && rtpHigherThenEcpm(processor)) {
            loadPrecached()
        } else {
            prepareProcessor(processor, adAdapters, activity)
            val processorState = processor.load(
                selectionContext,
                selectorControllerContext,
                activity,
                eventRequestIndex,
                getCachedTokensForAdapter(selectorControllerContext, processor),
                null,
                null,
                null
            )
            resolveProcessorState(processor, processorState, lastProcessor)
        }
    }

    /**
     * COMMON processors always compete on price. HB_RENDERER processors compete only for the
     * "google_ad_manager" network; every other type never does.
     */
    private fun isSdkComparable(processor: AdSelectorProcessor): Boolean {
        return when (processor.type) {
            AdSelectorProcessor.Types.COMMON -> true
            AdSelectorProcessor.Types.HB_RENDERER -> processor.adAdapter.adNetworkName == "google_ad_manager"
            else -> false
        }
    }

    /**
     * Returns false when nothing is held, so the processor then loads normally.
     */
    private fun rtpHigherThenEcpm(processor: AdSelectorProcessor): Boolean {
        preCachedProcessor?.adAdapter?.let {
            val preCachedPrice = effectivePrice(it)
            val sdkPrice = effectivePrice(processor.adAdapter)
            logger().debug("OHM: [${preCachedProcessor?.takeIf { it.adUnit != null }?.adUnit?.type?.name}] - Cached Renderer = " +
                    "${it.adProviderId}, RTP = ${it.score}, AF_rtp = ${it.adjustmentFactor}; SDK = " +
                    "${processor.adAdapter.adProviderId}, ECPM = ${processor.adAdapter.score}," +
                    "AF_ecpm = ${processor.adAdapter.adjustmentFactor} ---> " +
                    "$preCachedPrice (RTP) >= $sdkPrice (ECPM) -> ${preCachedPrice >= sdkPrice}")
            return preCachedPrice >= sdkPrice
        }
        return false
    }

    private fun prepareProcessor(
        processor: AdSelectorProcessor,
        adAdapters: List<AdAdapter>,
        activity: Activity
    ) {
        // RTB loaders get creative API support and token preloading. Every other processor sets
        // the inherited clearingPrice to its own adapter score instead.
        if (processor.type == AdSelectorProcessor.Types.HB_LOADER && processor.adAdapter is RtbAdAdapter) {
            processor.creativeApis = (getBidderCreativeSupportApis(adAdapters))
            preloadHBTokensWithTimeout(activity, processor, adAdapters)
        } else {
            clearingPrice = processor.adAdapter.score
        }
    }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States,
        lastProcessor: AdSelectorProcessor?
    ) {
        // STOPPED results leave the index unchanged, so the next load reuses the same index.
        if (processorState != AdSelectorProcessor.States.STOPPED) {
            eventRequestIndex++
        }
        when (processorState) {
            AdSelectorProcessor.States.NO_FILL -> {
                // No op.
            }
            AdSelectorProcessor.States.ERROR -> {
                // No op.
            }
            AdSelectorProcessor.States.WAIT -> {
                // No op.
            }
            AdSelectorProcessor.States.LOADED -> processor.apply {
                when (this.type) {
                    // A "google_ad_manager" renderer is posted at once. Any other renderer is held
                    // only if nothing is held yet, so later ones are neither held nor posted.
                    AdSelectorProcessor.Types.HB_RENDERER -> if (adAdapter.adNetworkName == "google_ad_manager") {
                        postLoaded()
                    } else if (preCachedProcessor == null) {
                        logger().debug("OHM: [${adUnit?.type?.name}] - Caching ${adAdapter.adProviderId}")
                        preCachedProcessor = processor
                    }
                    AdSelectorProcessor.Types.COMMON -> postLoaded()
                    else -> {
                        // No Op!
                    }
                }
            }
            else -> {
                // No op.
            }
        }
    }

    /**
     * Does nothing when nothing is held. Otherwise it posts the held processor and sends an RTB
     * LOAD notification, passing an empty list when the adapter has no request context.
     */
    private fun loadPrecached() {
        preCachedProcessor?.apply {
            logger().debug("OHM: [${adUnit?.type?.name}] - Precached Renderer Loaded - ${adAdapter.adProviderId}")
            postLoaded()
            notificationHandler.invokeNotification(
                RtbNotificationReason.LOAD,
                adAdapter.requestContext?.rtbContexts ?: listOf(),
                adSelectorId,
                null,
                adAdapter.adProviderId
            )
        }
    }

    /**
     * Missing values default to score 0.0 and factor 1.0. For example, score 3.0 with no factor
     * gives 3.0, and no score gives 0.0 whatever the factor.
     */
    private fun effectivePrice(adapter: AdAdapter) = (adapter.score ?: 0.0) * (adapter.adjustmentFactor ?: 1.0)
}
