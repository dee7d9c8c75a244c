/*
 * Runs one ad load through an adapter and reports the result to an AdLoaderCallback. Call bind
 * first: load reads the bound activity and context provider. If either is missing, load fails at
 * once; otherwise it builds a RequestContext, stores it on the adapter, then calls prepareNewAd
 * and records the request on the main thread. The adapter reports back through a private bridge,
 * which records the outcome on the adapter's callback dispatcher. The bridge then forwards
 * success, or a mapped error, to the caller's callback tagged with the ad call id. Both the bridge
 * and notifyLoadTimeout do nothing once that dispatcher reports a loaded ad.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import android.app.Activity
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.adapters.AdAdapterProcessorLoadCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.events.types.AdInfoEventData
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.selection.RequestContext
import java.lang.ref.WeakReference
import java.math.BigDecimal

/**
 * [AdLoader] implementation that builds a fully-populated [RequestContext]
 * via a [RequestContextProvider], sets it on the adapter, and drives the
 * adapter's [com.elvelin.inventory.navidad.core.adapters.AdAdapter.prepareNewAd] lifecycle call on the main
 * thread, translating the adapter callback into [AdLoaderCallback] calls.
 *
 * Binds to a host [Activity] via [bind] before use; the bind call holds
 * the activity reference as a [WeakReference] so the loader never blocks garbage
 * collection of a finished activity.
 *
 * @param taskExecutorService dispatches the `prepareNewAd` call on the
 *        main thread.
 */
class DefaultAdLoader(
    private val taskExecutorService: TaskExecutorService
) : AdLoader {

    /**
     * Caller-provided context factory.
     */
    fun interface RequestContextProvider {
        /**
         * Called on load's calling thread, before the main-thread hop. The returned context is
         * shared by the adapter, the prepareNewAd call and the request tracking.
         */
        fun provide(
            adCall: AdCall,
            floorPrice: BigDecimal?
        ): RequestContext
    }

    /**
     * Volatile so that a bind on one thread is visible to a later load on another. The weak
     * reference lets a finished activity be collected even while the loader stays bound.
     */
    @Volatile
    private var activityRef: WeakReference<Activity> = WeakReference(null)

    @Volatile
    private var requestContextProvider: RequestContextProvider? = null

    /**
     * Either argument may be null. Binding a null activity or provider makes every later load fail
     * with SDK_INTERNAL_ERROR until bind is called again with both set.
     */
    override fun bind(activity: Activity?, requestContextProvider: RequestContextProvider?) {
        this.activityRef = WeakReference(activity)
        this.requestContextProvider = requestContextProvider
    }

    override fun load(
        adapter: AdAdapter,
        adCall: AdCall,
        floorPrice: BigDecimal?,
        callback: AdLoaderCallback,
        floorPriceEventData: Map<String, Any?>?,
        externalFloorPrice: BigDecimal?
    ) {
        // Both volatile fields are read once into locals, so the null check and the later use see
        // the same values even if bind runs in between.
        val activity = activityRef.get()
        val provider = requestContextProvider
        if (activity == null || provider == null) {
            // This failure is reported synchronously on the calling thread, not on the main
            // thread. The adapter's request context is left untouched.
            callback.adLoadFailed(
                adCall.id,
                AdLoaderError.Error(
                    AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                    "Loader not bound (activity=${activity != null}, provider=${provider != null})"
                ),
                adapter
            )
            return
        }

        val context = provider.provide(adCall, floorPrice)
        // Set before the main-thread hop so that buildAdInfo in the bridge can read it back from
        // the adapter when the adapter reports a load.
        adapter.requestContext = context

        // prepareNewAd and the request tracking run in one main-thread task, so the request is
        // recorded only after prepareNewAd returns.
        taskExecutorService.executeTaskOnMainThread {
            adapter.prepareNewAd(
                adAdapterLoadCallback = AdapterCallbackBridge(adCall.id, callback),
                activity = activity,
                requestContext = context
            )

            // Track that the ad has been requested
            adapter.adAdapterCallbackDispatcher.trackAdRequested(
                adAdapter = adapter,
                params = AdAdapterCallbackDispatcherParams(
                    context.tailMediationPartner,
                    score = context.nonZeroTailMediationScore,
                    adjustedScoreFactor = context.tailMediationAdjustmentFactor
                ),
                floorPriceEventData = floorPriceEventData,
                floorPrice = floorPrice,
                externalFloorPrice = externalFloorPrice,
            )
        }
    }

    /**
     * Delegates on the calling thread with no main-thread hop.
     */
    override fun cleanup(adapter: AdAdapter) {
        adapter.cleanup()
    }

    override fun notifyLoadTimeout(adapter: AdAdapter) {
        taskExecutorService.executeTaskOnMainThread {
            val dispatcher = adapter.adAdapterCallbackDispatcher
            // Skips a late timeout when the dispatcher already reports a loaded ad. Only the
            // dispatcher is told about the timeout; the AdLoaderCallback is not called here.
            if (dispatcher.isAdLoaded) return@executeTaskOnMainThread
            dispatcher.trackAdLoadFailed(
                adapter,
                AdRequestError(
                    adAdapterLoadError = com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.TIMEOUT,
                    errorMessage = "Ad load timed out"
                ),
                params = null
            )
        }
    }

    /**
     * Adapter-facing callback bridge. Translates the adapter's [AdRequestError] to
     * the wrapper's typed [AdLoaderError], builds the [AdInfo] from the adapter's
     * already-populated state, and routes success → [AdLoaderCallback.adLoaded]
     * or failure → [AdLoaderCallback.adLoadFailed].
     *
     * The `adapter` parameter on adLoaded / adLoadFailed is the adapter that
     * fired; the bridge passes that adapter reference back to its callback.
     */
    private class AdapterCallbackBridge(
        private val adCallId: String,
        private val callback: AdLoaderCallback
    ) : AdAdapterProcessorLoadCallback {

        override fun adLoaded(adAdapter: AdAdapter) {
            // Drops the report once the dispatcher already shows a loaded ad, so a repeated or
            // late adLoaded is neither tracked nor forwarded.
            if(adAdapter.adAdapterCallbackDispatcher.isAdLoaded) return

            adAdapter.adAdapterCallbackDispatcher.trackAdLoaded(
                adAdapter,
                AdAdapterCallbackDispatcherParams(
                    adAdapter.adInfo.adNetworkName,
                    revenuePrecision = adAdapter.adInfo.adImpressionValue?.valuationMethod?.name,
                    revenue = adAdapter.adInfo.adImpressionValue?.value?.toPlainString(),
                )
            )

            val info = buildAdInfo(adAdapter)
            // buildAdInfo returns null only when the adapter has no request context. In that case
            // the load is still tracked as loaded, but the caller receives an SDK_INTERNAL_ERROR
            // failure.
            if (info != null) {
                // The revenue value passed here is null when the adapter has no impression value.
                callback.adLoaded(adCallId, info, adAdapter.adInfo.adImpressionValue?.value, adAdapter)
            } else {
                callback.adLoadFailed(
                    adCallId,
                    AdLoaderError.Error(
                        AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                        "Missing request context for $adCallId"
                    ),
                    adAdapter
                )
            }
        }

        override fun adLoadFailed(adAdapter: AdAdapter, loadError: AdRequestError) {
            // A failure arriving after the dispatcher reports a loaded ad is ignored entirely.
            if(adAdapter.adAdapterCallbackDispatcher.isAdLoaded) return

            adAdapter.adAdapterCallbackDispatcher.trackAdLoadFailed(
                adAdapter,
                loadError,
                null
            )
            callback.adLoadFailed(adCallId, mapError(loadError), adAdapter)
        }

        private fun buildAdInfo(adAdapter: AdAdapter): AdInfo? {
            val ctx = adAdapter.requestContext ?: return null
            // The revenue string comes from toPlainString, so a value of 1.50 gives "1.50"; with
            // no impression value it is empty.
            return AdInfo(
                ctx.adUnit,
                adAdapter.adProviderId,
                ctx.selectionId,
                adAdapter.adInfo.adImpressionValue?.value?.toPlainString().orEmpty(),
                0L,
                AdInfoEventData(
                    adSelectorId = ctx.adSelectorId,
                    requestId = ctx.requestId,
                    type = AdInfoEventData.Type.IMPRESSION_EVENT
                )
            )
        }

        /**
         * Examples: NO_FILL maps to NoFill, and TIMEOUT or SDK_TIMEOUT map to Timeout. Any other
         * code becomes Error carrying the original code, message, error code and domain.
         */
        private fun mapError(error: AdRequestError): AdLoaderError {
            return when (error.adAdapterLoadError) {
                AdAdapterLoadErrors.NO_FILL -> AdLoaderError.NoFill
                AdAdapterLoadErrors.TIMEOUT,
                AdAdapterLoadErrors.SDK_TIMEOUT -> AdLoaderError.Timeout
                else -> AdLoaderError.Error(
                    adAdapterLoadError = error.adAdapterLoadError,
                    message = error.errorMessage,
                    errorCode = error.errorCode,
                    errorDomain = error.errorDomain
                )
            }
        }
    }
}
