/*
 * Loads and serves an AppLovin MAX banner as one adapter in the mediation layer. loadAd applies
 * privacy settings, then in a coroutine initializes mediation and asks ApplovinMediationProxy for
 * a MaxAdView, handing it a BannerListener. The listener passes load, display, click and failure
 * events back to the adapter through a weak reference. On load it copies revenue figures into the
 * request context and the callback parameter map. getAdView hands the stored view to the host,
 * cleanupAdapter destroys it, and the adapter also exposes AppLovin's verbose logging and
 * mediation debugger.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.Debuggable
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseRevenueString
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToDefaultScale
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToHighPrecision
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

internal class ApplovinMediationBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator,
) : BannerBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), Debuggable {
    /**
     * Set by loadAd once the proxy returns a view. It is null before loading and after
     * cleanupAdapter, and getAdView passes that null straight to the caller.
     */
    private var banner: MaxAdView? = null

    private val isIba = creationContext.common.isIba
    /**
     * Lazy, so the placement data is parsed only on first use, which is loadAd reading sdkKey.
     */
    private val placements by lazy {
        ApplovinPlacementData.makeFrom(creationContext.common.placements)
    }
    private val a11AdSize = creationContext.adSize
    /**
     * Filled by BannerListener.onAdLoaded and returned by reference from getCallbackParameters, so
     * later loads overwrite the same three keys.
     */
    private val parameters = mutableMapOf<String, String>()

    /**
     * Only a true child-directed flag disables the adapter; false or null leaves it enabled.
     */
    override val disabled: AdAdapter.DisableReason? get() {
        return if (appServices.privacyService.isChildDirected() == true) AdAdapter.DisableReason.CHILD_DIRECTED
        else null
    }

    override fun loadAd(activity: Activity) {
        super.loadAd(activity)
        isMaxAdapter = true
        // Logs the adjusted tail-mediation score as score times adjustment factor, with the factor
        // defaulting to 1.0. For example, score 2.0 and factor 0.5 log 1.0.
        logger().debug(
            "ApplovinMediation: Score for banner ad -  | TM Adjusted score: ${requestContext?.nonZeroTailMediationScore?.let {
                (it.times(requestContext?.tailMediationAdjustmentFactor ?: 1.0)).parseToDefaultScale()
            }} | TM Adjustment factor: ${requestContext?.tailMediationAdjustmentFactor} | TM Partner: ${requestContext?.tailMediationPartner} | TM Score: ${requestContext?.nonZeroTailMediationScore?.let { it.parseToDefaultScale() }}"
        )

        // Privacy is applied before the coroutine starts, so it is in place before mediation is
        // initialized and the banner requested.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)

        // Initialization and loading run in sequence within one coroutine, so the banner request
        // is made only after initializeMediation returns.
        taskExecutorService.scope.launch {
            ApplovinMediationProxy.initializeMediation(
                ApplovinData.Init(
                    sdkKey = placements.sdkKey,
                    context = activity.applicationContext,
                    isIba = isIba,
                    adNetworkName = adNetworkName,
                    appServices = appServices
                )
            )

            // The trailing lambda records revenue data for a given ad on the request context,
            // alongside what onAdLoaded stores.
            banner = ApplovinMediationProxy.loadBanner(
                activity = activity,
                requestContext = requestContext,
                placement = placements,
                bannerSize = a11AdSize,
                listener = BannerListener(WeakReference(this@ApplovinMediationBannerAdapter))
            ) { ad ->
                requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))
            }

        }
    }

    /**
     * Adaptive sizes let the banner fill its parent, while the standard size uses the normal
     * banner dimensions.
     */
    override fun getBannerAdSize(activity: Activity) = when (a11AdSize) {
        is A11BannerAdSize.AnchoredAdaptive, is A11BannerAdSize.InlineAdaptive -> BannerAdSizes.FIT_PARENT
        A11BannerAdSize.Standard -> BannerAdSizes.NORMAL
    }

    override fun getBannerMaxAdSize(activity: Activity) = when (a11AdSize) {
        is A11BannerAdSize.AnchoredAdaptive, is A11BannerAdSize.InlineAdaptive -> {
            // Falls back to the fixed banner size when MAX cannot compute an adaptive one for this
            // activity.
            val adaptiveSize = MaxAdFormat.BANNER.getAdaptiveSize(activity) ?: MaxAdFormat.BANNER.size

            // Writes the computed width and height into MAX_ADAPTIVE and returns that same object.
            BannerAdSizes.MAX_ADAPTIVE.apply {
                widthDp = adaptiveSize.width
                heightDp = adaptiveSize.height
            }
        }

        A11BannerAdSize.Standard -> BannerAdSizes.NORMAL
    }

    /**
     * Destroys the MAX view and drops the reference so that getAdView returns null afterwards.
     */
    override fun cleanupAdapter() {
        banner?.destroy()
        banner = null
    }

    /**
     * Rebuilt on every read, so load count and storage count reflect their current values; the
     * storage cap is fixed at 1.
     */
    override val filterContext get() = SampleAdapterFilterContext.Builder()
        .isStaticIntegration(true)
        .adapterIbaStatus(ApplovinIbaConfigurator.ibaStatus)
        .isIbaAdapter(isIba)
        .loadCount(numOfFetchCalls.get())
        .networkName(adNetworkName)
        .adUnit(creationContext.common.adUnit.id)
        .storageCount(storageCount)
        .storageCap(1)
        .build()


    /**
     * Each call that finds a loaded banner fires the shown event before returning the view.
     */
    override fun getAdView(): View? {
        if (banner != null) {
            invokeAdShown()
        }
        return banner
    }

    /**
     * Clears backgrounds on the banner and all nested views now and again after layout passes.
     * Children added or restyled later would otherwise draw their own backgrounds.
     */
    private fun makeAdViewContentsTransparent() {
        val localAdView = banner ?: return

        applyTransparentBackground(localAdView)

        // Reapply on every layout pass
        localAdView.viewTreeObserver.addOnGlobalLayoutListener {
            applyTransparentBackground(localAdView)
        }
    }

    /**
     * Recurses depth-first through every descendant of a ViewGroup; a plain View only has its own
     * background cleared.
     */
    private fun applyTransparentBackground(view: View) {
        view.setBackgroundColor(Color.TRANSPARENT) // This ensures nothing is drawn inside the child

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyTransparentBackground(view.getChildAt(i))
            }
        }
    }


    /**
     * Test mode here means only turning on verbose AppLovin SDK logging.
     */
    override fun setTestMode(context: Context) {
        AppLovinSdk.getInstance(context).settings.setVerboseLogging(true)
    }

    override fun openDebugMenu(context: Context) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    override fun getCallbackParameters() = parameters

    /**
     * Holds the adapter weakly so the listener does not keep it alive. Once the adapter is
     * collected, every callback except logging does nothing.
     */
    class BannerListener(private val adapter: WeakReference<ApplovinMediationBannerAdapter>) :
        MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            logger().debug(
                "ApplovinMediation: Successfully loaded banner ad from ${ad.networkName} other data from this ad are following: " +
                        " format - ${ad.format} " +
                        " size - ${ad.size} " +
                        " network placement - ${ad.networkPlacement} " +
                        " placement - ${ad.placement} " +
                        " creative id - ${ad.creativeId} " +
                        " ad review creative id - ${ad.adReviewCreativeId} " +
                        " revenue - ${ad.revenue.parseRevenueString()} " +
                        " revenue precision - ${ad.revenuePrecision} " +
                        " display name - ${ad.dspName}" +
                        "display id - ${ad.dspId}"
            )
            // When the adapter still exists, the score is revenue times 1000, so 0.002 gives 2.0,
            // and zero or negative revenue leaves it null. Revenue details then go to the
            // parameter map and request context before the loaded event fires.
            adapter.get()?.let { a ->
                a.score = if (ad.revenue > 0.0) ad.revenue * 1000 else null
                a.parameters["revenuePartner"] = ad.networkName
                a.parameters["revenue"] = ad.revenue.parseRevenueString()
                a.parameters["revenuePrecision"] = ad.revenuePrecision.toString()
                a.requestContext?.tailMediationPartner = ad.networkName
                a.requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                a.requestContext?.tailMediationRevenue =
                    ad.revenue.parseToHighPrecision()
                a.requestContext?.tailMediationCreativeId = ad.creativeId
                a.requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))

                a.invokeAdLoaded()
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            // Banners from a network whose name contains YSO, ignoring case, have their view
            // contents made transparent before the shown callback.
            adapter.get()?.let { a ->
                if (ad.networkName?.contains(YSO_NETWORK_NAME, true) == true) {
                    a.makeAdViewContentsTransparent()
                }
                a.invokeAdShownCallback()
            }
        }

        /**
         * Hide, expand and collapse events are ignored.
         */
        override fun onAdHidden(ad: MaxAd) = Unit

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.let { a -> a.invokeAdClicked() }
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger().debug(
                "ApplovinMediation: Ad load for banner failed with ${error.message}. " +
                        "Other data being: " + " error code - ${error.code} " +
                        " mediated network error code - ${error.mediatedNetworkErrorCode} " +
                        " mediated network error message - ${error.mediatedNetworkErrorMessage}"
            )
            // The MAX error code and message go through the load-error mapper, whereas display
            // failures use the separate show-error mapper.
            adapter.get()?.let { a ->
                a.invokeAdLoadFailed(
                    ApplovinMediationErrorMapper.mapError(
                        error.code,
                        error.message
                    )
                )
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger().debug("ApplovinMediation: Ad show for banner failed with ${error.message}")
            adapter.get()?.let { a ->
                a.invokeAdShowFailed(
                    ApplovinMediationErrorMapper.mapShowError(
                        error.code,
                        error.message
                    )
                )
            }
        }

        override fun onAdExpanded(ad: MaxAd) = Unit

        override fun onAdCollapsed(ad: MaxAd) = Unit

    }

    companion object {
        /**
         * Matched as a case-insensitive substring of the network name in onAdDisplayed.
         */
        private const val YSO_NETWORK_NAME = "YSO"
    }
}
