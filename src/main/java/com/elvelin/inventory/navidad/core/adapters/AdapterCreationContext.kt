/*
 * Turns one publisher ad config, one adapter's config and the selector's config into the context
 * an adapter is created with. createFrom first builds the shared common and RTB parts. It then
 * picks the Base, Rewarded or Banner variant to match the publisher config's kind. Values the
 * adapter config leaves null, such as the load timeout and the banner intervals, fall back to the
 * selector config.
 */
package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import com.elvelin.sirius.api.ValuationMethod

/**
 * Sealed, so a when over it is exhaustive. Every variant exposes common and rtb, so callers can
 * read those without matching on the variant.
 */
sealed interface AdapterCreationContext {

    val common: CommonAdapterCreationContext
    val rtb: RtbAdapterCreationContext

    data class Base(
        override val common: CommonAdapterCreationContext,
        override val rtb: RtbAdapterCreationContext,
    ) : AdapterCreationContext

    /**
     * The only variant with extra fields: the two intervals come from the adapter or selector
     * config, and adSize comes from the publisher's Banner config.
     */
    data class Banner(
        override val common: CommonAdapterCreationContext,
        override val rtb: RtbAdapterCreationContext,
        val bannerReloadIntervalSecs: Int,
        val bannerRefreshIntervalSecs: Int,
        val adSize: A11BannerAdSize,
    ) : AdapterCreationContext

    data class Rewarded(
        override val common: CommonAdapterCreationContext,
        override val rtb: RtbAdapterCreationContext,
    ) : AdapterCreationContext

    companion object {

        fun createFrom(
            publisherAdConfig: PublisherAdConfig,
            adAdapterConfig: NavidAdConfig.AdAdapterConfig,
            adSelectorConfig: NavidAdConfig.AdSelectorConfig,
            adapterFilters: List<AdapterFilter>,
        ): AdapterCreationContext {
            val adUnit = publisherAdConfig.adUnit
            val adProviderId = adAdapterConfig.adProviderId
            val sdkId = adAdapterConfig.sdkId
            val iba = adAdapterConfig.isIba
            // The adapter value wins when non-null: adapter null and selector 10 gives 10, while
            // adapter 3 and selector 10 gives 3.
            val adapterLoadTimeoutSecs =
                adAdapterConfig.adapterLoadTimeoutSecs ?: adSelectorConfig.adapterLoadTimeoutSecs
            val factoryImplementation = adAdapterConfig.factoryImplementation
            val adAdapterType = adAdapterConfig.adAdapterType
            val placement = adAdapterConfig.placement
            val extMap = adAdapterConfig.extMap
            val score = adAdapterConfig.score
            val tailMediationAdjustmentFactor = adAdapterConfig.tailMediationAdjustmentFactor
            val adjustmentFactor = adAdapterConfig.adjustmentFactor
            val expectedCPM = adAdapterConfig.expectedCPM
            // Both lowercase and uppercase names are accepted; anything else (or null) is UNKNOWN
            val valuationMethod = when (adAdapterConfig.valuationMethod) {
                "estimated" -> ValuationMethod.ESTIMATED
                "provided"  -> ValuationMethod.PROVIDED
                "precise"   -> ValuationMethod.PRECISE
                "ESTIMATED" -> ValuationMethod.ESTIMATED
                "PROVIDED"  -> ValuationMethod.PROVIDED
                "PRECISE"   -> ValuationMethod.PRECISE
                else        -> ValuationMethod.UNKNOWN
            }
            // Note the renames: sdkId becomes adNetworkName, factoryImplementation becomes
            // factoryImplId, placement becomes placements and extMap becomes payload.
            val common = CommonAdapterCreationContext(
                adUnit = adUnit,
                adProviderId = adProviderId,
                adNetworkName = sdkId,
                isIba = iba,
                adapterTimeoutSecs = adapterLoadTimeoutSecs,
                factoryImplId = factoryImplementation,
                adAdapterType = adAdapterType,
                adapterFilters = adapterFilters,
                placements = placement,
                payload = extMap,
                score = score,
                tailMediationAdjustmentFactor = tailMediationAdjustmentFactor,
                adjustmentFactor = adjustmentFactor,
                expectedCPM = expectedCPM,
                valuationMethod = valuationMethod,
            )

            val extObject = adAdapterConfig.extObject
            val rtb = RtbAdapterCreationContext(extObject)
            // Data sharing is only ever switched on here. When it is not allowed, the payload
            // keeps whatever value RtbAdapterCreationContext gave it, whereas priceTarget below is
            // always copied.
            if (adAdapterConfig.isDataSharingAllowed) {
                rtb.adapterPayload.isDataSharingAllowed = true
            }
            rtb.adapterPayload.priceTarget = adAdapterConfig.priceTarget

            // Used as an expression with no else, so a new PublisherAdConfig kind fails to compile
            // until it gets a branch. All variants share the same common and rtb objects built
            // above.
            return when (publisherAdConfig) {
                is PublisherAdConfig.Base -> Base(common, rtb)
                is PublisherAdConfig.Rewarded -> Rewarded(common, rtb)
                is PublisherAdConfig.Banner -> {
                    val adSize = publisherAdConfig.adSize
                    val bannerReloadIntervalSecs =
                        adAdapterConfig.bannerReloadIntervalSecs ?: adSelectorConfig.bannerReloadIntervalSecs
                    val bannerRefreshIntervalSecs =
                        adAdapterConfig.bannerRefreshIntervalSecs ?: adSelectorConfig.bannerRefreshIntervalSecs
                    Banner(common, rtb, bannerReloadIntervalSecs, bannerRefreshIntervalSecs, adSize)
                }
            }
        }
    }
}
