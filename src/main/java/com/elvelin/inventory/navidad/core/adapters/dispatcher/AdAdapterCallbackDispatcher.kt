/*
 * Fixes the event vocabulary shared by adapters, their callbacks and telemetry. It covers load
 * stages, show stages and parallel track calls that take an AdAdapter rather than a BaseAdAdapter,
 * plus header-bidding loader variants of load tracking. Callers attach show, load and
 * processor-load callbacks through the setters, read load state through isAdLoaded, and leave what
 * reset and cleanup clear to the implementation.
 */
package com.elvelin.inventory.navidad.core.adapters.dispatcher

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.adapters.AdAdapterLoadCallback
import com.elvelin.inventory.navidad.core.adapters.AdAdapterProcessorLoadCallback
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import java.math.BigDecimal

/**
 * Passes an adapter's load and show events on to its callbacks and to lifecycle telemetry.
 * The dispatch* calls come from the adapter itself, the track* calls from the selection and
 * cacher code.
 */
interface AdAdapterCallbackDispatcher {
    fun dispatchAdRequested(adAdapter: BaseAdAdapter)
    fun dispatchAdRequestFiltered(adAdapter: BaseAdAdapter, adapterFilter: AdapterFilter)
    fun dispatchAdLoaded(adAdapter: BaseAdAdapter)
    fun dispatchAdLoadFailed(adAdapter: BaseAdAdapter, error: AdRequestError?)
    fun dispatchAdShown(adAdapter: BaseAdAdapter)
    /**
     * This overload also carries a show sequence number, which may be null.
     */
    fun dispatchAdShown(adAdapter: BaseAdAdapter, sequence: Int?)
    fun dispatchAdShownForCallback(adAdapter: BaseAdAdapter)
    fun dispatchAdRevenue(adAdapter: BaseAdAdapter)
    /**
     * A show failure can carry both an adapter show error and a SiriusError, and either one may be
     * null.
     */
    fun dispatchAdShowFailed(adAdapter: BaseAdAdapter, error: AdShowError?, siriusError: SiriusError?)
    fun dispatchAdClicked(adAdapter: BaseAdAdapter)
    fun dispatchAdCompleted(adAdapter: BaseAdAdapter)
    fun dispatchAdDismissed(adAdapter: BaseAdAdapter)
    fun dispatchAdExpanded(adAdapter: BaseAdAdapter)
    fun dispatchAdCollapsed(adAdapter: BaseAdAdapter)

    /**
     * Unlike dispatchAdLoadFailed, this call requires a non-null error.
     */
    fun invokeAdLoaded(adAdapter: BaseAdAdapter)
    fun invokeAdLoadFailed(adAdapter: BaseAdAdapter, error: AdRequestError)

    /**
     * The floor data and both prices default to null, so callers without floor pricing pass only
     * the adapter and params.
     */
    fun trackAdRequested(
        adAdapter: AdAdapter,
        params: AdAdapterCallbackDispatcherParams?,
        floorPriceEventData: Map<String, Any?>? = null,
        floorPrice: BigDecimal? = null,
        externalFloorPrice: BigDecimal? = null
    )
    fun trackAdLoaded(adAdapter: AdAdapter, params: AdAdapterCallbackDispatcherParams?)
    /**
     * A filtered request carries the AdapterFilter that stopped it instead of an error.
     */
    fun trackAdRequestFiltered(adAdapter: AdAdapter, adapterFilter: AdapterFilter)
    fun trackAdLoadFailed(adAdapter: AdAdapter, error: AdRequestError?, params: AdAdapterCallbackDispatcherParams?)
    /**
     * The HbLoader variants take no dispatcher params, and their loaded event takes string-only
     * event data.
     */
    fun trackHbLoaderAdRequested(adAdapter: AdAdapter)
    fun trackHbLoaderAdRequestFiltered(adAdapter: AdAdapter, adapterFilter: AdapterFilter)
    fun trackHbLoaderAdLoaded(adAdapter: AdAdapter, eventData: Map<String, String>?)
    fun trackHbLoaderAdLoadFailed(adAdapter: AdAdapter, error: AdRequestError?)

    fun cleanup()
    val isAdLoaded: Boolean
    fun resetDispatcher()
    /**
     * The signatures accept null for each of the three callbacks.
     */
    fun setAdAdapterShowCallback(callback: AdAdapterShowCallback?)
    fun setAdAdapterLoadCallback(callback: AdAdapterLoadCallback?)
    fun setAdAdapterProcessorLoadCallback(callback: AdAdapterProcessorLoadCallback?)
}
