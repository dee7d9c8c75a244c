/*
 * Builds AppLovin ad adapters for the "applovin" network and prepares the AppLovin SDK before they
 * are used. createAdapter picks a banner, interstitial, rewarded-interstitial or rewarded adapter
 * from the ad unit type and, for rewarded units, the configured adapter type. Each adapter gets a
 * fresh callback dispatcher and the shared ApplovinIbaConfigurator object. initializeSdk first
 * pushes the current privacy state through that same configurator, then starts the SDK with the
 * key read from the placement payload, so consent is applied before the SDK starts.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import android.content.Context
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

class ApplovinAdAdapterFactory(
    private val appServices: AppServices,
) : BaseAdAdapterFactory() {
    override val adNetworkId = "applovin"

    override val factoryImplementations: Set<AdAdapterFactoryImpls> = setOf(AdAdapterFactoryImpls.DEFAULT)

    override fun createAdapter(creationContext: AdapterCreationContext): AdAdapter? {
        // A new dispatcher is made on each call, so no two adapters share a dispatcher instance.
        val dispatcher = BaseAdAdapterCallbackDispatcher(appServices)
        // Any ad type other than banner, interstitial or rewarded yields null, meaning this
        // network offers no adapter for it.
        return when (creationContext.common.adUnit.type) {
            // The banner branch casts the context to AdapterCreationContext.Banner, so a banner ad
            // unit that arrives with any other context subtype throws ClassCastException here.
            AdTypes.BANNER ->
                ApplovinBannerAdapter(
                    creationContext = creationContext as AdapterCreationContext.Banner,
                    appServices = appServices,
                    adAdapterCallbackDispatcher = dispatcher,
                    applovinIbaConfigurator = ApplovinIbaConfigurator,
                )

            AdTypes.INTERSTITIAL ->
                ApplovinInterstitialAdapter(
                    creationContext = creationContext,
                    appServices = appServices,
                    adAdapterCallbackDispatcher = dispatcher,
                    applovinIbaConfigurator = ApplovinIbaConfigurator,
                )

            // Rewarded units split on the config: REWARDED_INTERSTITIAL gets the
            // rewarded-interstitial adapter, and every other adapter type falls back to the plain
            // rewarded adapter.
            AdTypes.REWARDED ->
                if (creationContext.common.adAdapterType == AdAdapterType.REWARDED_INTERSTITIAL) {
                    ApplovinRewardedInterstitialAdapter(
                        creationContext = creationContext,
                        appServices = appServices,
                        adAdapterCallbackDispatcher = dispatcher,
                        applovinIbaConfigurator = ApplovinIbaConfigurator,
                    )
                } else {
                    ApplovinRewardedAdapter(
                        creationContext = creationContext,
                        appServices = appServices,
                        adAdapterCallbackDispatcher = dispatcher,
                        applovinIbaConfigurator = ApplovinIbaConfigurator,
                    )
                }

            else -> null
        }
    }

    override suspend fun initializeSdk(
        context: Context,
        adapterConfig: NavidAdConfig.AdAdapterConfig,
        adType: AdTypes,
    ): Boolean {
        logger().info("SDK_INIT: AppLovin initializeSdk() called for ${adapterConfig.sdkId}/${adapterConfig.factoryImplementation}")
        // Use the placement payload's SDK key for initialization.
        val placementData =
            ApplovinPlacementData
                .makeFrom(adapterConfig.placement)
        // Apply consent state to the SDK before initializing it.
        ApplovinIbaConfigurator.setApplovinPrivacy(appServices)
        // The completion lambda is empty and the result below does not depend on it, so true is
        // returned once initialize has been called, whatever the SDK reports afterwards.
        ApplovinInit.initialize(
            context = context,
            sdkKey = placementData.sdkKey,
            isDevMode = appServices.developmentModeService.isDevMode,
            testAds = appServices.developmentModeService.showTestAds,
        ) { }
        return true
    }
}
