/*
 * Holds the RTB adapter settings that Moshi decodes from JSON under short keys, and converts them
 * to and from a plain map keyed by the same short names. toMap drops unset fields, and fromMap
 * reads each key with a safe cast, so a missing key or a value of the wrong type becomes null
 * rather than throwing.
 */
package com.elvelin.inventory.navidad.adapters.rtb.payloads

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestImpressionTypes
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbRequest
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RtbAdapterPayload(
    @field:Json(name = "t") val isTestMode: Boolean? = null,
    @field:Json(name = "rSU") val serverUrl: String? = null,
    @field:Json(name = "vPs") val hbValidPeriodSeconds: Int? = null,
    @field:Json(name = "aRT") val adRequestTimeoutSeconds: Int? = null,
    @field:Json(name = "bCs") var bidders: Map<String, RtbBidderPayload>? = null,
    @field:Json(name = "kvtT") val priceThreshold: Double? = 0.0,
    @field:Json(name = "pT") var priceTarget: String? = null,
    @field:Json(name = "bR") val openRtbRequest: RtbRequest? = null,
    @field:Json(name = "omE") val isOmEnabled: Boolean? = null,
    @field:Json(name = "aDS") var isDataSharingAllowed: Boolean? = null,
    @field:Json(name = "cR") val contentRating: Map<String, List<Int>>? = null,
    @field:Json(name = "cRD") val contentRatingDefault: String? = null,
    @field:Json(name = "iTs") val requestImpressionTypes: List<RtbRequestImpressionTypes>? = null,
    @field:Json(name = "rV") val rendererVersion: String? = null,
    @field:Json(name = "dAB") val disableAdaptiveBannerAdSize: Boolean? = null,
    @field:Json(name = "fPDE") val firstPartyDataEnabled: Boolean? = null,
) {

    /**
     * Collects each field under its JSON key and keeps only non-null values. For example, a
     * payload built with only serverUrl set yields "rSU" plus "kvtT" to 0.0, because
     * priceThreshold defaults to 0.0.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "vPs" to hbValidPeriodSeconds,
            "rSU" to serverUrl,
            "bCs" to bidders,
            "bR" to openRtbRequest,
            "omE" to isOmEnabled,
            "iTs" to requestImpressionTypes,
            "pT" to priceTarget,
            "kvtT" to priceThreshold,
            "aRT" to adRequestTimeoutSeconds,
            "aDS" to isDataSharingAllowed,
            "cR" to contentRating,
            "cRD" to contentRatingDefault,
            "t" to isTestMode,
            "rV" to rendererVersion,
            "dAB" to disableAdaptiveBannerAdSize,
            "fPDE" to firstPartyDataEnabled,
        )
            .mapNotNull { (k, v) ->
                if (v != null) {
                    k to v
                } else {
                    // Null entries are removed here so the result fits the non-null Map<String,
                    // Any> return type.
                    null
                }
            }
            .toMap()
    }

    /**
     * fromMap passes null for a missing "kvtT", so the constructor default of 0.0 is not applied
     * on that path. "vPs" and "aRT" survive only if the stored value is an Int, not a Long or
     * Double.
     */
    companion object {
        /**
         * The casts to Map and List check only the container type, not the element types, so a
         * mismatch shows up later where the elements are used.
         */
        @Suppress("UNCHECKED_CAST")
        fun fromMap(map: Map<String, Any?>) =
            RtbAdapterPayload(
                hbValidPeriodSeconds = (map["vPs"] as? Int) ?: null,
                serverUrl = (map["rSU"] as? String) ?: null,
                bidders = map["bCs"] as? Map<String, RtbBidderPayload>,
                openRtbRequest = (map["bR"] as? RtbRequest?) ?: null,
                isOmEnabled = (map["omE"] as? Boolean?) ?: null,
                requestImpressionTypes = map["iTs"] as? List<RtbRequestImpressionTypes>,
                priceTarget = (map["pT"] as? String) ?: null,
                priceThreshold = (map["kvtT"] as? Double) ?: null,
                adRequestTimeoutSeconds = (map["aRT"] as? Int) ?: null,
                isDataSharingAllowed = map["aDS"] as? Boolean?,
                contentRating = map["cR"] as? Map<String, List<Int>>,
                contentRatingDefault = map["cRD"] as? String?,
                isTestMode = map["t"] as? Boolean?,
                rendererVersion = map["rV"] as? String?,
                disableAdaptiveBannerAdSize = map["dAB"] as? Boolean?,
                firstPartyDataEnabled = map["fPDE"] as? Boolean?,
            )
    }
}
