/*
 * Implements the common processor type. preProcess stops the attempt when the adapter has an
 * active filter; otherwise it records reporting metadata and returns ACTIVE. process tracks the
 * request before running the base class's timed load, and postProcess reports the outcome and
 * releases the adapter unless the ad loaded. postLoaded is the later step that moves a loaded ad
 * into storage and notifies the selector controller.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting

class DefaultAdSelectorProcessor(
    adAdapter: AdAdapter,
    adUnit: AdUnits,
    adStorageController: AdStorageController,
    taskExecutorService: TaskExecutorService
) : BaseAdSelectorProcessor(adAdapter, adUnit, adStorageController, taskExecutorService) {

    override val type = AdSelectorProcessor.Types.COMMON

    override fun preProcess(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?
    ): AdSelectorProcessor.States {
        // check if this ad provider is currently blocked by some filter...
        val requestContext =
            RequestContext(
                selectionContext = selectionContext,
                requestIndex = requestIndex,
                adUnit = adUnit,
                useSplitCallbackDispatcher = true
            )

        // The adapter's stored-ad count is refreshed before its filters are checked, so the check
        // sees the current storage size.
        adAdapter.storageCount = adStorage.getStorageSizeForAdapter(adAdapter)
        // A non-null filter blocks the request: it is tracked as filtered and the attempt ends as
        // STOPPED, so the base class never calls process.
        val filter = adAdapter.getActiveAdapterFilter(requestContext)
        if (filter != null) {
            adAdapter.adAdapterCallbackDispatcher.trackAdRequestFiltered(adAdapter, filter)
            logger().debug("${adAdapter.adProviderId} is filtered")
            return AdSelectorProcessor.States.STOPPED
        }

        // requestIndex is zero-based, so the provider at index 2 is reported as the third one
        // requested.
        BugsnagReporting.addMetadataByAdType(
            "numberOfAdProvidersRequestedFor",
            requestIndex + 1,
            selectionContext.adType
        )
        BugsnagReporting.addMetadataByAdType(
            "lastRequestedAdProviderFor",
            adAdapter.adNetworkName,
            selectionContext.adType
        )

        return AdSelectorProcessor.States.ACTIVE
    }

    override fun process(activity: Activity): AdSelectorProcessor.States {
        adAdapter.adAdapterCallbackDispatcher.trackAdRequested(
            adAdapter, null
        )
        return super.process(activity)
    }

    override fun postProcess() {
        logger().debug("Post process - $state for ${adAdapter.adProviderId}")
        // LOADED keeps the adapter and its ad for postLoaded, TIMEOUT, FAILED, STOPPED and ACTIVE
        // release the adapter, and every other state, including null, does nothing here.
        when (state) {
            AdSelectorProcessor.States.LOADED -> {
                adAdapter.adAdapterCallbackDispatcher.trackAdLoaded(
                    adAdapter,
                    AdAdapterCallbackDispatcherParams.makeFrom(adAdapter)
                )
            }

            AdSelectorProcessor.States.TIMEOUT, AdSelectorProcessor.States.FAILED -> {
                adAdapter.adAdapterCallbackDispatcher.trackAdLoadFailed(
                    adAdapter, loadError, AdAdapterCallbackDispatcherParams.makeFrom(adAdapter)
                )

                adAdapter.cleanup()
            }

            // STOPPED comes from a filter or a missing request context; ACTIVE arrives here when
            // the wait in process was interrupted before any outcome.
            AdSelectorProcessor.States.STOPPED, AdSelectorProcessor.States.ACTIVE -> adAdapter.cleanup()
            else -> {}
        }
    }

    override fun postLoaded() {
        //save ad adResult
        adStorage.createAndAddAdResult(adAdapter)

        // The result is stored first in every case; the dispatch is skipped when the adapter has
        // no request context or any link in the chain to the controller context is null.
        adAdapter.requestContext?.selectionContext?.selectorControllerContext?.dispatchAdLoaded(
            taskExecutorService
        )
    }

}
