/*
 * Builds AppLovin mediation ad adapters and starts the AppLovin SDK. createAdapter first rejects
 * any context whose factory implementation is not TM. It then picks an adapter class by ad unit
 * type and, for rewarded units, by adapter type. Each adapter gets the shared appServices, its own
 * new callback dispatcher and ApplovinIbaConfigurator. initializeSdk reads the SDK key from the
 * placement config and applies privacy settings through the configurator. Only after that does it
 * initialize mediation through ApplovinMediationProxy.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.content.Context
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

class ApplovinMediationFactory(private val appServices: AppServices) : BaseAdAdapterFactory() {
    override val adNetworkId: String = "applovin"
    override val factoryImplementations: Set<AdAdapterFactoryImpls> = setOf(AdAdapterFactoryImpls.TM)

    override fun createAdapter(creationContext: AdapterCreationContext): AdAdapter? {
        // factoryImplementations holds only TM, so a context for any other implementation gets
        // null, meaning no adapter from this factory.
        if(creationContext.common.factoryImpl !in factoryImplementations) {
            return null
        }
        // A new dispatcher is made for each created adapter, so no two adapters from this factory
        // share one.
        val dispatcher = BaseAdAdapterCallbackDispatcher(appServices)

        // Ad unit types other than BANNER, INTERSTITIAL and REWARDED give null.
        return when(creationContext.common.adUnit.type) {
            AdTypes.BANNER -> {
                // The banner adapter needs the Banner subtype, so this cast throws
                // ClassCastException if a BANNER unit arrives with another context subtype.
                ApplovinMediationBannerAdapter(creationContext as AdapterCreationContext.Banner, appServices, dispatcher, ApplovinIbaConfigurator)
            }
            AdTypes.INTERSTITIAL -> {
                ApplovinMediationInterstitialAdapter(creationContext, appServices, dispatcher, ApplovinIbaConfigurator)
            }
            AdTypes.REWARDED -> {
                // Rewarded units are split by adapter type: REWARDED_INTERSTITIAL gets the
                // rewarded interstitial adapter, and every other type gets the plain rewarded
                // adapter.
                if(creationContext.common.adAdapterType == AdAdapterType.REWARDED_INTERSTITIAL) {
                    ApplovinMediationRewardedInterstitialAdapter(creationContext, appServices, dispatcher, ApplovinIbaConfigurator)
                } else {
                    ApplovinMediationRewardedAdapter(creationContext, appServices, dispatcher, ApplovinIbaConfigurator)
                }
            }
            else -> null
        }
    }

    override suspend fun initializeSdk(
        context: Context,
        adapterConfig: NavidAdConfig.AdAdapterConfig,
        adType: AdTypes
    ): Boolean {
        logger().info("SDK_INIT: AppLovinMediation initializeSdk() called for ${adapterConfig.sdkId}/${adapterConfig.factoryImplementation}")
        // Of the parsed placement data, only sdkKey is used here.
        val placementData = ApplovinPlacementData.makeFrom(adapterConfig.placement)

        // Privacy is set before initializeMediation, so these settings are already in place when
        // mediation starts.
        ApplovinIbaConfigurator.setApplovinPrivacy(appServices)

        ApplovinMediationProxy.initializeMediation(ApplovinData.Init(
            placementData.sdkKey,
            context,
            adapterConfig.isIba,
            adapterConfig.sdkId,
            appServices
        ))

        // True is returned whenever initializeMediation returns without throwing.
        return true

    }
}
