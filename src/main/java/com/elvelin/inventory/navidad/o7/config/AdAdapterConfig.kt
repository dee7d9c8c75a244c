package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.time.Duration

@JsonClass(generateAdapter = true)
data class AdAdapterConfig(
    @Json(name = "aC") // Ad Provider
    val acAdProviderId: String = "",
    @Json(name = "bRFIS")
    val acBannerRefreshTimeout: Duration? = null,
    @Json(name = "bRIS")
    val acBannerReloadTimeout: Duration? = null,
    @Json(name = "aLTS") // Adapter Load Timeout
    val adapterLoadTimeout: Duration? = null,
    @Json(name = "aSTS") // Adapter Show Timeout
    val adapterShowTimeout: Duration? = null,
    @Json(name = "ext") // Extra
    val ext: RtbAdapterPayload?,
    @Json(name = "fI") // Factory Implementation
    val acFactoryImplementation: String = "",
    @Json(name = "fLs")
    var acFilterList: List<String> = mutableListOf(),
    @Json(name = "fLPs")
    val customAgeSettings: Map<String, Map<String, String>>? = null,
    @Json(name = "iBA")
    val acIba: Boolean = false,
    @Json(name = "p") // Placements
    val acPlacements: Map<String, String>? = emptyMap(),
    @Json(name = "pT")
    val acPriceTarget: String? = null,
    @Json(name = "cCT") // Ad Provider uses custom ContentType e.g: text/html
    val creativeContentType: String? = null,
    @Json(name = "nI") // Name of Implementation
    val acSDKId: String = "",
    @Json(name = "aDS") // Ad Provider Data Sharing Allowance
    val dataSharingAllowed: Boolean = false,
    @Json(name = "aT") // Ad Type
    val acAdapterType: AdAdapterType? = null,
    @Json(name = "s") // Score
    val score: Double? = null,
    @Json(name = "eC") // Expected CPM
    val expectedCPM: Double? = null,
    @Json(name = "vM") // Valuation Method
    var valuationMethod: String? = null,
    @Json(name = "tMAF") // Tail Mediation Adjustment Factor
    var tailMediationAdjustmentFactor: Double? = null,
    @Json(name = "active") // Is the Adapter Active?
    var active: Boolean = true,
    @Json(name = "aF") // Adjustment Factor
    var adjustmentFactor: Double? = null
) {
    /**
     * The ext payload (or a new one) carrying the price target and the data sharing flag.
     */
    val extWithAdditionalInfo: RtbAdapterPayload by lazy {
        // The copy keeps every ext field and overwrites only the price target and data sharing
        // flag; with no ext, a fresh payload carries just those two values.
        ext?.copy(
            priceTarget = acPriceTarget,
            isDataSharingAllowed = dataSharingAllowed
        ) ?: RtbAdapterPayload(
            priceTarget = acPriceTarget,
            isDataSharingAllowed = dataSharingAllowed
        )
    }

    // Lazy, so it is read once; changing ext after first access has no effect. Only the first
    // impression's extensions count, and any null along the chain yields an empty map.
    val impressionExtension: Map<String, Any?> by lazy {
        ext?.openRtbRequest?.impressions?.firstOrNull()?.extensionMap ?: emptyMap()
    }
}
