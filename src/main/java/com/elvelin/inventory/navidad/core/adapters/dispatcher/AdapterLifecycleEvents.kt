/*
 * Turns an adapter's state into lifecycle telemetry payloads. adapterLifecycleEvent reads the
 * adapter's ad info and request context once and copies identifiers, timing, reasons and floor
 * price into one event. toLifecycleAdInfoPayload flattens an AdInfo's impression value.
 * storedBaseline picks the timestamp that show durations start from. lifecycleContextJson packs
 * score and floor data into a string that callers can pass back as lifecycleContext.
 */
package com.elvelin.inventory.navidad.core.adapters.dispatcher

import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleAdInfoPayload
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventDataPayload
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.sirius.api.AdInfo
import org.json.JSONObject

/**
 * Builds a lifecycle event for an ad adapter. The ad info block is added for the events that
 * report a filled ad (precheckfilled, or a successful revenue event); the data block carries the
 * selection of the adapter's request context. isInternalMetric and isHbLoader only mark the call
 * site; the payload has no field for them.
 */
internal fun adapterLifecycleEvent(
    eventId: String,
    adAdapter: AdAdapter,
    elapsedMs: Long? = null,
    precheckfilled: Boolean = false,
    filterReason: String? = null,
    failReason: String? = null,
    errorMessage: String? = null,
    success: Boolean = false,
    isInternalMetric: Boolean = false,
    denominationUsd: Double? = null,
    lifecycleContext: String? = null,
    isHbLoader: Boolean = false,
    displayStrategy: String? = null,
): LifecycleEvent {
    // requestContext may be null, in which case the selection, selector and cacher ids in the data
    // block are all null.
    val requestContext = adAdapter.requestContext
    val adInfo = adAdapter.adInfo
    // floorPrice in the data block takes denominationUsd, and adapterInstanceId is set only for
    // BaseAdAdapter instances, so it is null for other AdAdapter types.
    return LifecycleEvent(
        eventId = eventId,
        durationMillis = elapsedMs,
        adUnit = adInfo.adUnitId,
        sdkAdapter = adInfo.sdkAdapter,
        adAdapterId = adInfo.adCallId,
        failReason = failReason,
        adInfo = if (precheckfilled || success) adInfo.toLifecycleAdInfoPayload() else null,
        data = LifecycleEventDataPayload(
            adSelectionId = requestContext?.selectionId,
            adSelectorId = requestContext?.adSelectorId,
            cacherId = requestContext?.cacherId,
            floorPrice = denominationUsd,
            errorMessage = errorMessage,
            displayStrategy = displayStrategy,
            filterReason = filterReason,
            adapterInstanceId = (adAdapter as? BaseAdAdapter)?.adapterInstanceId,
            context = lifecycleContext,
        ),
    )
}

/** The ad info block of a lifecycle event; all fields are null when there is no ad info. */
internal fun AdInfo?.toLifecycleAdInfoPayload(): LifecycleAdInfoPayload =
    LifecycleAdInfoPayload(
        valuationMethod = this?.adImpressionValue?.valuationMethod?.name,
        value = this?.adImpressionValue?.value?.toDouble(),
        currency = this?.adImpressionValue?.currency,
        adNetworkName = this?.adNetworkName,
    )

/**
 * The time show durations are measured from: when the ad result was stored, or the load result
 * time while it was never stored.
 */
internal fun RequestContext.storedBaseline(): Long =
    storedTimestamp.takeIf { it > 0L } ?: adLoadResolvedTimestamp

/** The context of an ad request as a JSON object, or null when there is nothing to report. */
internal fun lifecycleContextJson(
    score: Double?,
    adjustedScoreFactor: Double?,
    floorPriceEventData: Map<String, Any?>?,
): String? {
    // Keys are added only for non-null inputs, so an empty object means there is nothing to
    // report.
    val context = JSONObject()
    score?.let { context.put("score", it) }
    adjustedScoreFactor?.let { context.put("adjustedScoreFactor", it) }
    // Entries with null values are dropped rather than written. A floor key named score or
    // adjustedScoreFactor overwrites the earlier value, because put replaces existing keys. For
    // example, score 0.8 with {"floor": 1.2, "src": null} gives {"score":0.8,"floor":1.2}.
    floorPriceEventData?.forEach { (key, value) -> if (value != null) context.put(key, value) }
    // Returning null instead of "{}" lets callers omit the context field entirely.
    return if (context.length() == 0) null else context.toString()
}
