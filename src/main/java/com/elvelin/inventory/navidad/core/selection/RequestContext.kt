package com.elvelin.inventory.navidad.core.selection

import com.elvelin.felis.base.logger.client
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.events.types.AdInfoEventData
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.sirius.api.ValuationMethod
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import java.math.BigDecimal
import java.util.Locale

class RequestContext(
    val requestId: Long = shortTimestamp(),
    val selectionContext: SelectionContext,
    // the position in the stack where this request context has won selection
    val requestIndex: Int,
    val adUnit: AdUnits,
    val isRtbDataConsumer: Boolean = false,
    // one rtb context per stack level, no context for this request when null
    val rtbContexts: List<RtbContext>? = null,
    val useSplitCallbackDispatcher: Boolean = false,
    // the name of the mediation partner the selector controller delivered based on the current tail call context
    var tailMediationPartner: String? = null,
    // the score of the mediation partner the selector controller delivered based on the current tail call context
    val tailMediationScore: Double? = null,
    // the adjustment factor calculated based on the tail mediation partner and the current tail call context
    val tailMediationAdjustmentFactor: Double? = null,
    // the lineitem based adjustment factor the loader used
    val adjustmentFactor: Double? = null,
    // the AdMob pro's mediation floor price
    val blockFloorPrice: Double? = null,
    val adMobWaterfallCeil: Double? = null,
    // the AdMob pro mediation group id value
    val adMobProMediationGroupId: String? = null,
    // the AdMob pro mediation group's bid price value
    val adMobProMediationGroupPrice: Double? = null
) {

    val selectionId: Long
        get() = selectionContext.selectionId

    /**
     * Stays 0 until onAdResultStored is called.
     */
    var storedTimestamp: Long = 0

    fun onAdResultStored() {
        storedTimestamp = System.currentTimeMillis()
    }

    /**
     * A score of exactly 0.0 is treated the same as no score.
     */
    val nonZeroTailMediationScore = if (tailMediationScore == null || tailMediationScore == 0.0) null else tailMediationScore

    // the timestamps below, except adExpandedTimestamp, are set to the current time on first read while still 0
    var adExpandedTimestamp: Long = 0
    /**
     * Reading this getter fixes the time, so read it when the event happens. A stored value of 0
     * is replaced on the next read.
     */
    var adClickedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }
    var adRewardedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }
    var adEndedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }

    var adRetrievedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }

    var adInfoExtraParameters: Map<String, Any>? = null

    var cacherId: String? = null

    var rtbCreativeApis: List<CreativeApi>? = null

    // timestamp of the resolved result for the ad load
    var adLoadResolvedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }

    // timestamp of the resolved result for the ad show
    var adShowResolvedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }

    // timestamp when the ad request was sent
    var adRequestedTimestamp: Long = 0
        get() {
            if (field == 0L) field = timestamp()
            return field
        }

    /**
     * Null when this is not an RTB data consumer; otherwise true only when RTB contexts were
     * supplied.
     */
    val isPreloaded = if (isRtbDataConsumer) rtbContexts != null else null

    val adSelectorId: String?
        get() = selectionContext.adSelectorId

    val customParameters: Map<String, Any>?
        get() = selectionContext.selectorControllerContext.customParameters

    /**
     * The last stack level's context is taken as the one for this request.
     */
    val rtbContext: RtbContext?
        get() = rtbContexts?.lastOrNull()

    var rtbImpressionExtension: Map<String, Any>? = null

    val customTargeting: Map<String, List<String>>?
        get() {
            val combinedTargeting = mutableMapOf<String, List<String>>()
            // Later stack levels overwrite earlier ones on duplicate keys; an empty result is
            // reported as null rather than an empty map.
            rtbContexts?.forEach { combinedTargeting.putAll(it.customTargeting) }
            return if (combinedTargeting.isEmpty()) null else combinedTargeting
        }

    var tailMediationPricePrecision: String? = null
    var tailMediationRevenue: String? = null
    var tailMediationCreativeId: String? = null

    private val _revenue = MutableStateFlow<RevenueData?>(null)
    val revenue: StateFlow<RevenueData?> = _revenue.asStateFlow()

    fun setExtraParamsFromRtbContext(rtbContext: RtbContext?) {
        // Overwrites extraParams as a whole. A null context gives an empty map, which has no
        // "type", so the revenue flow keeps its previous value.
        this.extraParams = (rtbContext?.winningBidAdParameters()?.map { (k, v) -> k to (v as Any) } ?: emptyList())
            .toMap()
            .toMutableMap()
    }

    fun setRevenueDataFromRtbContext(rtbContext: RtbContext?) {
        if (rtbContext == null) return

        // This replaces earlier extraParams entirely, and the fixed keys put after the bid
        // parameters override any bid parameter of the same name.
        extraParams = buildMap {
            putAll(rtbContext.winningBidAdParameters())
            put("type", AdInfoEventData.Type.IMPRESSION_EVENT.systemName)
            // The price is divided by 1000 and written with ten decimals in English locale, so
            // that revenuePrice can parse it with BigDecimal; e.g. a price of 2.5 becomes
            // "0.0025000000".
            put("price", String.format(Locale.ENGLISH, "%.10f", rtbContext.price/1000))
            put("pricePrecision", AdInfoEventData.PricePrecision.PRECISE.o7name)
            rtbContext.currency?.takeIf { it.isNotBlank() }?.let { put("priceCurrency", it) }
        }
    }

    fun setRevenueData(revenueData: RevenueData) {
        // Entries are merged over the existing params, so an earlier key survives when
        // mapOfNotNull leaves its new value out.
        extraParams = (extraParams ?: emptyMap()) + mapOfNotNull(
            "type" to revenueData.type,
            "price" to revenueData.price,
            "pricePrecision" to revenueData.pricePrecision,
            "revenuePartner" to revenueData.revenuePartner
        )
    }

    var extraParams: Map<String, Any>? = null
        set(value) {
            field = value
            // Only a map with a String "type" entry yields RevenueData, and only then is the
            // revenue flow updated; otherwise the flow keeps its last value, and assigning null
            // never clears it.
            value?.let { toRevenueData(it)?.also { revenue -> _revenue.value = revenue } }
        }

    /**
     * A missing or blank price gives null. A price that is not a String, or cannot be parsed, is
     * logged and also gives null.
     */
    val revenuePrice: BigDecimal?
        get() =
            runCatching { (extraParams?.get("price") as String?)?.takeIf { it.isNotBlank() }?.let { BigDecimal(it) } }
                .onFailure { t -> Timber.client("request-context").e(t, "Could not parse price value") }
                .getOrNull()

    val valuationMethod: ValuationMethod?
        get() = (extraParams?.get("pricePrecision") as String?)?.let { AdInfoEventData.PricePrecision.getFromString(it)?.toApi() }

    val valuationCurrency
        get() = extraParams?.get("priceCurrency") as String?

    val revenuePartner: String?
        get() = extraParams?.get("revenuePartner") as String?

    data class RevenueData(
        val type: String,
        val price: String?,
        val pricePrecision: String?,
        val revenuePartner: String?
    )

    private fun toRevenueData(parameters: Map<String, Any>): RevenueData? {
        // The early return inside the argument list makes the whole result null when "type" is
        // missing or not a String; the other fields fall back to null.
        return RevenueData(
            type = parameters["type"] as? String ?: return null,
            price = parameters["price"] as? String,
            pricePrecision = parameters["pricePrecision"] as? String,
            revenuePartner = parameters["revenuePartner"] as? String
        )
    }
}
