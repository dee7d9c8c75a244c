/*
 * Shows AppLovin banners by loading an AppLovinAdView and turning the SDK's load, display, hide
 * and click callbacks into the base adapter's invoke calls. loadAd refreshes privacy settings and
 * runs the base load. It then asks ApplovinInit for an SDK instance and, in that callback, creates
 * the view through ApplovinProxy, with this adapter as display, load and click listener. The view
 * is held in bannerAdView: adReceived renders into it, getAdView returns it, and cleanupAdapter
 * destroys and clears it. Because adReceived dereferences bannerAdView with !!, a received ad must
 * arrive only after the view has been assigned.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import android.app.Activity
import android.content.Context
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.payloads.ApplovinPayloadData
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.Debuggable
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.logging.logger

/**
 * Banner adapter for Applovin
 */
internal class ApplovinBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator,
) : BannerBaseAdAdapter(
        creationContext,
        appServices,
        adAdapterCallbackDispatcher,
    ),
    AppLovinAdDisplayListener,
    AppLovinAdClickListener,
    AppLovinAdLoadListener,
    Debuggable {
    private val adapterPlacements = ApplovinPlacementData.makeFrom(creationContext.common.placements)
    private val adapterPayload = ApplovinPayloadData.makeFrom(creationContext.common.payload)

    override val disabled: AdAdapter.DisableReason?
        get() =
            when {
                // Only an explicit true disables the adapter; a null child-directed answer is
                // treated as not child-directed.
                appServices.privacyService.isChildDirected() == true -> {
                    AdAdapter.DisableReason.CHILD_DIRECTED
                }

                else -> {
                    null
                }
            }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")

        // Update the consent state before loading.
        applovinIbaConfigurator.setApplovinPrivacy(appServices = appServices)

        super.loadAd(activity)

        ApplovinInit.initialize(
            activity.applicationContext,
            adapterPlacements.sdkKey,
            appServices.developmentModeService.isDevMode,
            appServices.developmentModeService.showTestAds,
        ) {
            // Here `it` is the SDK instance passed in by ApplovinInit, and bannerAdView is set
            // from inside this callback rather than directly in loadAd.
            bannerAdView =
                ApplovinProxy.loadBannerAd(
                    activity,
                    it,
                    adapterPlacements.zoneId,
                    this, // displayListener
                    this, // loadListener
                    this, // clickListener
                )
        }

        logger().debug("loadAd() - Exit")
    }

    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Invoked")

        // The view is destroyed and the field is nulled, so a second cleanup call does nothing.
        bannerAdView?.let {
            it.destroy()
            bannerAdView = null
        }
    }

    private var bannerAdView: AppLovinAdView? = null

    override fun getAdView(): View? {
        logger().debug("getAdView() - Entry")

        // invokeAdShown runs on each getAdView call that finds a ready banner, not only on the
        // first one.
        if (ApplovinProxy.isBannerReady(bannerAdView)) {
            invokeAdShown()
        }

        logger().debug("getAdView() - Exit")

        return bannerAdView
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        logger().debug("adDisplayed() - Invoked")
        invokeAdShownCallback()
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        logger().debug("adHidden() - Invoked")
        invokeAdDismissed(false)
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        logger().debug("adReceived() - Invoked")
        ApplovinProxy.bannerRenderAd(bannerAdView!!, appLovinAd)
        invokeAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        logger().debug("failedToReceiveAd(Error - $errorCode) - Invoked")

        // Locks on the adapter so concurrent failure callbacks report one at a time. The integer
        // code is turned into text for the mapper, which parses it back; for example, 204 becomes
        // NO_FILL and -1009 becomes SDK_NETWORK_ERROR.
        synchronized(this) {
            invokeAdLoadFailed(
                applovinErrorMapper.mapError(
                    errorCode.toString(),
                    "Failed to receive ad.",
                ),
            )
        }
    }

    override fun adClicked(appLovinAd: AppLovinAd) {
        logger().debug("adClicked() - Invoked")
        invokeAdClicked()
    }

    override fun setTestMode(context: Context) {
        // Test mode only turns on verbose logging for the SDK instance of the given context.
        AppLovinSdk
            .getInstance(context)
            .settings
            .setVerboseLogging(true)
    }

    override fun openDebugMenu(context: Context) {
    }

    /**
     * Although it is declared after the methods that use it, property initializers run during
     * construction, so it is set before any SDK callback can reach failedToReceiveAd.
     */
    private val applovinErrorMapper = ApplovinErrorMapper()

    override val filterContext: AdapterFilterContext
        get() =
            adapterFilterContext {
                loadCount = numOfFetchCalls.get()
                providerNetworkName = creationContext.common.adNetworkName
                adUnitId = creationContext.common.adUnit.id
                storageCount = this@ApplovinBannerAdapter.storageCount
                // At most one banner is kept stored; loadCount reports the fetches counted in
                // numOfFetchCalls, and maxCap comes from the payload.
                storageCap = 1
                maxCap = adapterPayload.maxCap
            }
}
