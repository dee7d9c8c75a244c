/*
 * Adapts a hybrid price discovery to AdMob Pro mediation groups. Each group becomes a fixed-price
 * virtual call, the inner discovery picks among them, and the picked group is attached to a real
 * AdMob Pro ad unit taken from the context. The groups are filtered once at construction into an
 * immutable list, and both the virtual calls and the event data are built from it. next translates
 * the context into the inner's terms and maps its choice back, while update and clearState go
 * straight to the inner. This class keeps no mutable state of its own.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridUniversalPriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

internal class AdMobProPriceDiscovery(
    groups: List<MediationGroup>,
    private val inner: HybridUniversalPriceDiscovery,
) : PriceDiscovery {

    private companion object {
        const val CONTEXT_TYPE: String = "adMobPro"
        const val CONTEXT_VERSION: String = "1.0.0"
        const val INNER_DATA_KEY: String = "iPD"
        const val ACTIVE_MARKER_ID: String = "admob-pro-active-marker"

        /**
         * Used only to log ids that contain other characters; such groups are still kept.
         */
        val SAFE_ID_REGEX = Regex("[A-Za-z0-9_]+")
    }

    // Stands in for the real active calls, so the inner only learns whether any exist.
    private val virtualActive: List<AdCall> = listOf(
        AdCall(id = ACTIVE_MARKER_ID, callType = AdCallType.Dynamic),
    )

    // Groups with a negative price or a duplicate id (case-insensitive) are dropped rather than
    // failing init; at least one valid group is required.
    private val groups: List<MediationGroup> =
        groups
            .filter { group ->
                val invalid = group.price < BigDecimal.ZERO
                if (invalid) logInternalE(
                    "init: mediation group '${group.id}' has invalid price " +
                            "${group.price.toLogString()}, dropped"
                )
                if (!SAFE_ID_REGEX.matches(group.id)) logInternalE(
                    "init: mediation group id '${group.id}' has characters outside " +
                            "[A-Za-z0-9_]"
                )
                // Only a negative price drops a group here. Duplicates are removed next by
                // distinctBy, which keeps the first group for each lowercased id, so of 'Top' and
                // 'top' only the earlier one stays.
                !invalid
            }
            .distinctBy { it.id.lowercase() }
            .also { valid ->
                if (valid.size != groups.size) logInternalE(
                    "init: ${groups.size - valid.size} invalid/duplicate mediation groups dropped"
                )
            }
            .also { require(it.isNotEmpty()) { "AdMobProPriceDiscovery requires at least one valid mediation group" } }

    /**
     * Built from the filtered groups, in the same order, with each group's id and its price as the
     * floor, so that an id returned by the inner can be matched back to a group in next.
     */
    private val groupCalls: List<AdCall> = this.groups.map { group ->
        AdCall(id = group.id, callType = AdCallType.Fixed(floorPrice = group.price))
    }

    init {
        logInternal("init: groups=${this.groups.map { "${it.id}@${it.price.toLogString()}" }}")
    }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) {
        // The mediation group is looked up by price; it is only used for logging.
        val mediationGroup = groups.find { it.price.compareTo(requestedPrice) == 0 }
        logInternal(
            "update: adCallID=$adCallId, mediationGroup='${mediationGroup?.id ?: "unknown"}', " +
                    "requestedPrice=${requestedPrice.toLogString()}, result=$result"
        )
        inner.update(adCallId = adCallId, requestedPrice = requestedPrice, result = result)
    }

    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? {
        // This is checked before the inner is asked, so no group is chosen when there is no real
        // ad unit to carry it.
        val realAdCall = context.randomAdMobProCall ?: run {
            logInternal("next: no free AdMobPro ad-unit in the pool; nothing to probe with")
            return null
        }

        // The inner discovery sees the mediation groups as fixed-price calls; of the real active
        // calls only their presence is passed on, as a single marker call.
        val virtualizedContext = context.virtualize(
            pool = groupCalls,
            active = if (context.anyActiveCalls()) virtualActive else emptyList(),
        )

        val (selectedTag, price) = inner.next(virtualizedContext, floorPrice) ?: run {
            logInternal(
                "next: inner picked no mediation group, floorPrice=${floorPrice.toLogString()}, " +
                        "context=$context"
            )
            return null
        }
        // This match is exact and case-sensitive, unlike the case-insensitive de-duplication at
        // init.
        val mediationGroup = groups.find { it.id == selectedTag.id } ?: run {
            logInternalE(
                "next: inner returned call '${selectedTag.id}', which is not a mediation group; " +
                        "dropping the probe"
            )
            return null
        }
        // A differing price is only logged. The inner's price is still returned, while the output
        // extension carries the group's own price.
        if (price.compareTo(mediationGroup.price) != 0) {
            logInternalE(
                "next: mediation group '${mediationGroup.id}' priced at " +
                        "${mediationGroup.price.toLogString()} was served at ${price.toLogString()}"
            )
        }

        // The real ad unit keeps its id and other fields; only outputExt is replaced, with the
        // chosen group's id and price.
        val call = realAdCall.copy(
            outputExt = AdCallOutputExt.AdMobPro(
                mediationGroupId = mediationGroup.id,
                mediationGroupPrice = mediationGroup.price,
            ),
        )
        logInternal(
            "next: ad-unit '${realAdCall.id}' -> mediation group '${mediationGroup.id}' at " +
                    "${price.toLogString()}"
        )
        return call to price
    }

    // Only the inner's state is cleared; the mediation groups are fixed.
    override fun clearState() {
        logInternal("clearState")
        inner.clearState()
    }

    /**
     * outputExt is read only when it is an AdMobPro extension; a null or any other extension
     * leaves out the rG entry. mGs has one entry per group and no key collisions, because ids were
     * made distinct at init.
     */
    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any?> {
        val mGs: Map<String, BigDecimal> =
            groups.associate { it.id to it.price }
        return buildMap {
            put("v", CONTEXT_VERSION)
            put("t", CONTEXT_TYPE)
            put("mGs", mGs)
            put(INNER_DATA_KEY, inner.makeEventData())
            (outputExt as? AdCallOutputExt.AdMobPro)?.let {
                put("rG", mapOf(it.mediationGroupId to it.mediationGroupPrice))
            }
        }
    }

    private fun logInternal(log: String) = YoLog.d("AdMobProPriceDiscovery", log)
    private fun logInternalE(log: String) = YoLog.e("AdMobProPriceDiscovery", log)
}
