/*
 * Builds header-bidding ad adapters that wrap an external SDK's bidder proxy for banner,
 * interstitial and rewarded ad units. isMatchingFactory accepts only the HB and HB_RENDERER
 * implementations, and only for a fixed set of network ids. createAdapter checks the
 * implementation again, builds an RTB fetcher and impression tracker from the creation context's
 * server URL, and obtains a proxy factory and proxy from the app's ad provider service. It then
 * picks the adapter class from the ad unit type. SDK initialization is delegated to shared
 * external-adapter code.
 */
package com.elvelin.inventory.navidad.adapters.bidding

import android.content.Context
import com.elvelin.inventory.api.adapter.AdProviderProxy
import com.elvelin.inventory.api.adapter.AdProviderProxyFactory
import com.elvelin.inventory.api.adapter.BannerAdProviderProxy
import com.elvelin.inventory.api.adapter.BidderAdProviderProxy
import com.elvelin.inventory.api.adapter.FullpageAdProviderProxy
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.external.ExternalAdapterCommons
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbFetcher
import com.elvelin.inventory.navidad.adapters.rtb.creative.ImpressionTracking
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import javax.inject.Inject

class ExternalBiddingAdAdapterFactory @Inject constructor(
    private val appServices: AppServices
) : BaseAdAdapterFactory() {
    /**
     * The factory is not tied to a single network id; network selection happens through
     * migratedSdks in isMatchingFactory.
     */
    override val adNetworkId: Nothing? = null
    override val factoryImplementations = setOf(
        AdAdapterFactoryImpls.HB,
        AdAdapterFactoryImpls.HB_RENDERER
    )

    /**
     * Network ids this factory serves; matching is exact and case-sensitive, because Set.contains
     * compares strings with equals.
     */
    private val migratedSdks by lazy {
        setOf("liftoff_monetize", "ironsource", "bidmachine", "pangle", "inmobi")
    }

    /**
     * Both checks must pass: ("pangle", HB) matches, ("pangle", any other implementation) does
     * not, and an id missing from migratedSdks never matches.
     */
    override fun isMatchingFactory(
        adNetworkId: String,
        implementation: AdAdapterFactoryImpls
    ): Boolean = factoryImplementations.contains(implementation)
            && migratedSdks.contains(adNetworkId)

    override fun createAdapter(
        creationContext: AdapterCreationContext
    ): AdAdapter? {
        // Only the implementation is checked here, not the network id, so a caller that skips
        // isMatchingFactory can still get an adapter for any sdkId.
        if (!factoryImplementations.contains(creationContext.common.factoryImpl)) {
            return null
        }
        val adapterPayload = creationContext.rtb.adapterPayload
        // The fetcher and tracker are built before the proxy lookup, so they are also created when
        // the lookup fails and null is returned.
        val rtbFetcher = RtbFetcher(creationContext.rtb.serverUrl)
        val impressionTracking = ImpressionTracking(
            rtbFetcher, appServices.taskExecutorService
        )
        // We create the sdk factory depending on the AdType
        val adSpecificObjects = when(creationContext.common.adAdapterType) {
            AdAdapterType.REWARDED_INTERSTITIAL ->
                createRwInterstitialProxyFactory(creationContext)
            else ->
                createProxyFactory(creationContext.common.adUnit.type, creationContext)
        } ?: run {
            // This return exits createAdapter itself, not only the run block, so a missing factory
            // yields no adapter.
            return null
        }
        val callbackDispatcher = BaseAdAdapterCallbackDispatcher(appServices)
        // The adapter class follows the ad unit type, while the proxy lookup above follows the
        // adapter type. Unit types other than the three listed give null.
        return when(creationContext.common.adUnit.type) {
            AdTypes.BANNER -> {
                // The context must be a Banner context, and the one proxy must implement both the
                // banner and bidder proxy interfaces; otherwise these casts throw
                // ClassCastException. Only the banner adapter receives the RTB adapter payload.
                ExternalBiddingBannerAdapter(
                    (creationContext as AdapterCreationContext.Banner),
                    appServices,
                    callbackDispatcher as AdAdapterCallbackDispatcher,
                    adSpecificObjects.first.isStaticIntegration(),
                    adSpecificObjects.second as BannerAdProviderProxy,
                    adSpecificObjects.second as BidderAdProviderProxy,
                    adapterPayload,
                    impressionTracking
                )
            }
            AdTypes.INTERSTITIAL -> {
                // The single proxy instance serves as both the full-page proxy and the bidder
                // proxy, so it must implement both interfaces.
                ExternalBiddingInterstitialAdapter(
                    creationContext,
                    appServices,
                    callbackDispatcher as AdAdapterCallbackDispatcher,
                    adSpecificObjects.first.isStaticIntegration(),
                    adSpecificObjects.second as FullpageAdProviderProxy,
                    adSpecificObjects.second as BidderAdProviderProxy,
                    impressionTracking
                )
            }
            AdTypes.REWARDED -> {
                ExternalBiddingRewardedAdapter(
                    creationContext,
                    appServices,
                    callbackDispatcher as AdAdapterCallbackDispatcher,
                    adSpecificObjects.first.isStaticIntegration(),
                    adSpecificObjects.second as FullpageAdProviderProxy,
                    adSpecificObjects.second as BidderAdProviderProxy,
                    impressionTracking
                )
            }
            else -> null
        }
    }

    /**
     * Scans the factories registered for REWARDED and takes the first one whose implementation id
     * equals the rewarded-interstitial system name and whose SDK id matches the context. It
     * returns that factory paired with a new proxy, or null after logging an error.
     */
    private fun createRwInterstitialProxyFactory(
        creationContext: AdapterCreationContext
    ): Pair<AdProviderProxyFactory, AdProviderProxy>? {
        val extFactory = appServices.adProviderService.retrieveExternalSdkFactories(
            AdTypes.REWARDED
        ).firstOrNull {
            it.getImplementationId() == AdAdapterType.REWARDED_INTERSTITIAL.systemName
                    && it.getSdkId() == creationContext.common.sdkId
        }
        return if(extFactory != null) {
            Pair(
                extFactory,
                extFactory.create(
                    creationContext.common.placements,
                    creationContext.common.payload,
                    creationContext.common.isIba,
                    creationContext.rtb.serverUrl
                )
            )
        } else {
            logger().error("Proxy could not be created. retrieveExternalBiddingSdkFactories " +
                    "or proxy is null for AdType ${AdTypes.REWARDED}"
            )
            null
        }
    }
    /**
     * Asks the provider service for one factory keyed by SDK id, ad type and factory
     * implementation id. It creates the proxy from the context's placements, payload, isIba flag
     * and server URL; a null factory is logged and gives null.
     */
    private fun createProxyFactory(
        adType: AdTypes,
        creationContext: AdapterCreationContext
    ): Pair<AdProviderProxyFactory, AdProviderProxy>? {
        val extFactory = appServices.adProviderService.retrieveExternalSdkFactories(
            creationContext.common.sdkId,
            adType,
            creationContext.common.factoryImplId
        )
        return if(extFactory != null) {
            Pair(
                extFactory,
                extFactory.create(
                    creationContext.common.placements,
                    creationContext.common.payload,
                    creationContext.common.isIba,
                    creationContext.rtb.serverUrl
                )
            )
        } else {
            logger().error("Proxy could not be created. retrieveExternalSdkFactories " +
                    "or proxy is null for AdType $adType")
            null
        }
    }

    /**
     * Initialization is delegated entirely to ExternalAdapterCommons, and its Boolean result is
     * returned unchanged.
     */
    override suspend fun initializeSdk(
        context: Context,
        adapterConfig: NavidAdConfig.AdAdapterConfig,
        adType: AdTypes
    ): Boolean = ExternalAdapterCommons.initializeSdkFromConfig(
        appServices, context, adapterConfig, adType
    )
}
