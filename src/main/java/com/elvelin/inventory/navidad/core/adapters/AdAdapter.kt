package com.elvelin.inventory.navidad.core.adapters

import android.app.Activity
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.sirius.api.AdInfo

/**
 * This class abstracts all functionality relating to the provider's Ad.
 */
interface AdAdapter {
    var eventMetadata: EventMetadata?
    var requestContext: RequestContext?

    /** Get this adapter's filter context for adapter filter evaluation.
     *
     * @return The filter context for this adapter.
     */
    val filterContext: AdapterFilterContext

    /**
     * Get an adapter filter for a given request context.
     *
     * @param requestContext The associated request context for which an adapter filter
     * will be returned.
     *
     * @return An appropriate adapter filter for either active or disabled adapters.
     */
    fun getActiveAdapterFilter(requestContext: RequestContext): AdapterFilter?

    /**
     * Get an adapter filter for a given ad unit.
     *
     * @return An appropriate adapter filter for either active or disabled adapters.
     */
    fun getActiveAdapterFilterByAdUnit(adUnit: AdUnits): AdapterFilter?

    /** Initiates an ad load request with a specific Ad Adapter.
     *
     * @param adAdapterLoadCallback Receives the load events of this request.
     * @param activity [Activity]
     */
    fun loadNewAd(
        adAdapterLoadCallback: AdAdapterLoadCallback?,
        activity: Activity,
        requestContext: RequestContext?,
    )

    /**
     * Allows ad adapters to prepare for fetching and showing ads.
     *
     * @param adAdapterLoadCallback A callback used by an ad processor to optionally "process" an ad from an ad adapter.
     * @param requestContext The request context used for filter evaluation.
     */
    fun prepareNewAd(
        adAdapterLoadCallback: AdAdapterProcessorLoadCallback?,
        activity: Activity,
        requestContext: RequestContext,
    )

    /**
     * Get an Ad Adapter callback dispatcher.
     */
    val adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher

    /**
     * Parameters of this adapter.
     */
    fun getAdapterParameters(): Map<String, Any?>

    /**
     * Callback parameters of this adapter. Empty by default.
     */
    fun getCallbackParameters(): Map<String, String> = emptyMap()

    /**
     * The [AdapterCreationContext] determines how this ad adapter was created.
     */
    val creationContext: AdapterCreationContext

    val adInfo: AdInfo
    val adProviderId: String
    val adNetworkName: String
    var score: Double?
    var storageCount: Int
    var adjustmentFactor: Double?
    var tailMediationAdjustmentFactor: Double?
    val adapterLoadTimeoutMillis: Long

    val storageLoadedStates: List<AdUnitResultStates>
    val storageLoadInvalidStates: List<AdUnitResultStates>

    fun isOfflineAd(): Boolean
    fun onAdTimeout(): Boolean
    /**
     * Defaults to doing nothing, so only adapters that need privacy setup override it.
     */
    fun configureHeaderBiddingPrivacy(activity: Activity) {}
    /**
     * Base containers call this when a different adapter replaces this one in the same container.
     */
    fun cleanup()

    /**
     * Contains the reason for why this adapter is disabled, or null if it is enabled
     */
    val disabled: DisableReason?
        get() = null

    /**
     * Represents a reason why an AdAdapter is marked as disabled
     */
    enum class DisableReason(val message: String, val filterReason: String) {
        /**
         * The message is human-readable text, while filterReason is the short key form of the same
         * reason.
         */
        CHILD_DIRECTED(
            "Adapter is disabled because the user is identified as child-directed.",
            "child-directed"
        )
    }
}
