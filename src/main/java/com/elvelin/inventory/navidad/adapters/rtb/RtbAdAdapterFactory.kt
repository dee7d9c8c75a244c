/*
 * Supplies ad adapters for the RTB paths: S2S, HB, HB_LOADER and HB_RENDERER, for any ad network.
 * createAdapter first builds one set of RTB collaborators from the context's RTB server URL:
 * client, fetcher, proxy and renderer adapter. It then picks an adapter class by ad type, and
 * within that type by factory implementation. The new adapter gets those shared collaborators and
 * its own callback dispatcher. Ad types other than banner, interstitial and rewarded yield null.
 */
package com.elvelin.inventory.navidad.adapters.rtb

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbClientImpl
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbFetcher
import com.elvelin.inventory.navidad.adapters.rtb.creative.ImpressionTracking
import com.elvelin.inventory.navidad.adapters.rtb.creative.O7InventoryRendererAdapter
import com.elvelin.inventory.navidad.adapters.rtb.loaders.RtbLoaderBannerAdapter
import com.elvelin.inventory.navidad.adapters.rtb.loaders.RtbLoaderInterstitialAdapter
import com.elvelin.inventory.navidad.adapters.rtb.loaders.RtbLoaderRewardedAdapter
import com.elvelin.inventory.navidad.adapters.rtb.renderers.RtbRendererBannerAdapter
import com.elvelin.inventory.navidad.adapters.rtb.renderers.RtbRendererInterstitialAdapter
import com.elvelin.inventory.navidad.adapters.rtb.renderers.RtbRendererRewardedAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls.HB
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls.HB_LOADER
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls.HB_RENDERER
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls.S2S
import javax.inject.Inject

open class RtbAdAdapterFactory @Inject constructor(protected val appServices: AppServices) : BaseAdAdapterFactory() {

    /**
     * Null because this factory is not bound to one network; matching below relies only on the
     * implementation.
     */
    override val adNetworkId: String? = null

    override val factoryImplementations: Set<AdAdapterFactoryImpls> = setOf(
        S2S,
        HB,
        HB_LOADER,
        HB_RENDERER
    )

    /**
     * adNetworkId is ignored, so any network asking for, say, HB_LOADER is matched by this
     * factory.
     */
    override fun isMatchingFactory(adNetworkId: String, implementation: AdAdapterFactoryImpls): Boolean =
        factoryImplementations.contains(implementation)

    @Suppress("ComplexMethod")
    override fun createAdapter(creationContext: AdapterCreationContext): AdAdapter? {

        logger().debug("RtbAdAdapterFactory.createAdapter() - Entry")

        // Create the O7InventoryRendererAdapter, which is the renderer Interface used
        // to render the creative.
        val rtbClient = RtbClientImpl(appServices)
        // creationContext.rtb must be non-null; otherwise the !! throws here, before the ad type
        // is checked, even for types that would return null.
        val rtbFetcher = RtbFetcher(creationContext.rtb!!.serverUrl)
        // rtbClient is used only through this proxy. The same proxy instance goes to whichever
        // adapter is built below.
        val rtbProxy = RtbProxy(rtbClient, creationContext.rtb!!.serverUrl)
        // The fetcher and task executor are shared between the renderer adapter and its
        // ImpressionTracking, so creative fetches and impression tracking both go to the same
        // server URL.
        val rendererAdapter = O7InventoryRendererAdapter(
            creationContext.common.adUnit.type,
            rtbFetcher,
            appServices.taskExecutorService,
            ImpressionTracking(rtbFetcher, appServices.taskExecutorService)
        )

        // The choice is made from type and implementation. For example, BANNER with HB_RENDERER
        // gives RtbRendererBannerAdapter, and REWARDED with S2S gives RtbRewardedAdapter.
        // VIDEO-like unknown types give null, after the collaborators above are already built.
        return when (creationContext.common.adUnit.type) {
            // S2S and HB both fall to the else branch. Banner adapters need the context cast to
            // AdapterCreationContext.Banner, which throws ClassCastException for any other context
            // subtype.
            AdTypes.BANNER -> when (creationContext.common.factoryImpl) {
                // Each adapter receives a fresh BaseAdAdapterCallbackDispatcher, so callback
                // dispatch is not shared between adapters.
                HB_LOADER -> RtbLoaderBannerAdapter(
                    creationContext as AdapterCreationContext.Banner,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
                HB_RENDERER -> RtbRendererBannerAdapter(
                    creationContext as AdapterCreationContext.Banner,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
                else -> RtbBannerAdapter(
                    creationContext as AdapterCreationContext.Banner,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
            }
            // Interstitial adapters follow the same mapping: loader for HB_LOADER, renderer for
            // HB_RENDERER, and the plain adapter for S2S and HB. The context is passed without an
            // explicit cast.
            AdTypes.INTERSTITIAL -> when (creationContext.common.factoryImpl) {
                HB_LOADER -> RtbLoaderInterstitialAdapter(
                    creationContext,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
                HB_RENDERER -> RtbRendererInterstitialAdapter(
                    creationContext,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
                else -> RtbInterstitialAdapter(
                    creationContext,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
            }
            // Rewarded adapters use the same implementation mapping as the interstitial branch.
            AdTypes.REWARDED -> when (creationContext.common.factoryImpl) {
                HB_LOADER -> RtbLoaderRewardedAdapter(
                    creationContext,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
                HB_RENDERER -> RtbRendererRewardedAdapter(
                    creationContext,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
                else -> RtbRewardedAdapter(
                    creationContext,
                    appServices,
                    BaseAdAdapterCallbackDispatcher(appServices),
                    rendererAdapter,
                    rtbProxy
                )
            }
            else -> null
        }
    }
}
