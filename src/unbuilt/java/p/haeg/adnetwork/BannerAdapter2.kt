/*
 * Intercepts a banner view's callbacks so each loaded ad is inspected before the publisher's own
 * listener hears of it. The inner listener is installed on the view and forwards events to the
 * listener found by resolveListener. A load starts processAd on the adapter scope, and click and
 * display events wait on that job so they arrive after processing. processAd either records the
 * banner's own ad data or hands an inner AdManagerAdView to an EmbeddedHandler, and reset clears
 * the per-ad state before each load.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.life360.ads.api.exceptions.AdException
import com.life360.ads.api.rendering.BannerView
import com.life360.ads.api.rendering.listeners.Life360BannerViewListener
import com.life360.ads.rendering.bidding.interfaces.BannerEventHandler
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BannerAdapter2(
    private val mediationParams: MediationParams,
) : AbstractAdapter2<BannerView>(mediationParams) {

    /**
     * Owned by this adapter: only bindGamBanner creates it, and reset releases it.
     */
    private var embeddedHandler: EmbeddedHandler? = null
    private var bannerListener: Life360BannerViewListener? = null
    /**
     * Job running processAd for the latest load; click and display callbacks join it, and reset
     * cancels it.
     */
    private var joinJob: Job? = null

    private val innerListener = object : Life360BannerViewListener {
        override fun onAdLoaded(ad: BannerView) {
            // Clears the previous ad's state first, so a still-running job for that ad is
            // cancelled before the new one starts.
            reset()
            joinJob = scope?.launch {
                processAd(ad)
                // The publisher hears of the load only after processAd returns, on the main
                // thread.
                withContext(Dispatchers.Main) {
                    bannerListener?.onAdLoaded(ad)
                }
            }
        }

        override fun onLife360AdLoaded(ad: BannerView) {
            reset()
            bannerListener?.onLife360AdLoaded(ad)
        }

        override fun onAdFailed(ad: BannerView, exception: AdException) {
            bannerListener?.onAdFailed(ad, exception)
        }

        override fun onAdClicked(ad: BannerView) {
            // Re-arms the close guard so a close after this click is reported again.
            adClosed.set(false)
            scope?.launch(Dispatchers.Main) {
                // Waits for any running processAd so lifecycle listeners see the click after the
                // load was recorded; with a null scope the run branch delivers it at once.
                joinJob?.join()
                getAdLifecycleListener()?.onAdClicked()
                bannerListener?.onAdClicked(ad)
            } ?: run {
                getAdLifecycleListener()?.onAdClicked()
                bannerListener?.onAdClicked(ad)
            }
        }

        override fun onAdClosed(ad: BannerView) {
            // getAndSet lets only the first close after a reset or click through; repeats return
            // here.
            if (adClosed.getAndSet(true)) return
            getAdLifecycleListener()?.onAdClosed()
            bannerListener?.onAdClosed(ad)
        }

        override fun onAdDisplayed(ad: BannerView) {
            scope?.launch(Dispatchers.Main) {
                joinJob?.join()
                getAdLifecycleListener()?.onAdDisplayed(ad)
                bannerListener?.onAdDisplayed(ad)
            } ?: run {
                getAdLifecycleListener()?.onAdDisplayed(ad)
                bannerListener?.onAdDisplayed(ad)
            }
        }
    }

    /**
     * Initialised before the init block runs initListeners; innerListener reads it only when a
     * callback fires.
     */
    private val adClosed = AtomicBoolean(false)

    init {
        initListeners()
    }

    override fun reset() {
        super.reset()
        adClosed.set(false)
        embeddedHandler?.release()
        embeddedHandler = null
        joinJob?.cancel()
        joinJob = null
    }

    override fun resolveListener() {
        // If the reflective lookup throws, the failure is logged and reported, and bannerListener
        // keeps its previous value.
        try {
            // A publisherListener of the expected type wins; otherwise the listener already held
            // by the view is read through the field whose type matches, so events still reach it
            // once innerListener is attached.
            bannerListener = (
                mediationParams.publisherListener as? Life360BannerViewListener
                    ?: viewRef.get()?.let { view ->
                        val listenerField = ReflectionUtils.findFieldByType(view::class.java, "BannerViewListener")
                        ReflectionUtils.getFieldValue(view, listenerField) as? Life360BannerViewListener
                    }
                )
        } catch (e: Exception) {
            EventLogger.log(LogCategory.MISSING_AD_LISTENER, "BannerViewListener is Missing from Life360 Prebid")
            ErrorReporter.report(e)
        }
    }

    override fun attachListener() {
        viewRef.get()?.setBannerListener(innerListener)
    }

    override fun onBind(ad: Any) {
        // No-op
    }

    override fun release() {
        // No-op
    }

    override fun getListener(): Any = innerListener

    /**
     * True when AdEventReporter gives a reason to skip verification, after reporting it, and false
     * when it gives none; a null from SafeExecutor.execute also counts as true, which stops
     * processAd.
     */
    private fun reportUnverified(): Boolean = SafeExecutor.execute {
        AdEventReporter.getNotVerifyReason()?.let { reason ->
            adNetworkInfo.reportNotVerified(
                EventBridgeParams(
                    AdFormat.BANNER,
                    mediationParams.adUnitId ?: "",
                    viewRef.get(),
                    AdSdk.NONE,
                    null,
                    ahListener,
                    reason,
                )
            )
            true
        } ?: false
    } ?: true

    // Looks up the GAM banner wrapped by the prebid banner event handler
    private fun findEmbeddedBanner(ad: Any?): Any? {
        // handler is null when the search finds no BannerEventHandler in ad, which makes the whole
        // result null.
        val handler = ObjectSearch.findInstance(BannerEventHandler::class.java, ad, 0)
        val field = handler?.let {
            ReflectionUtils.findField(it::class.java, "embeddedBanner")
        }
        // Access is forced so get works even if the field is not public.
        field?.isAccessible = true
        return field?.get(handler)
    }

    private fun isNonGamAd(ad: Any?): Boolean = SafeExecutor.execute {
        ad?.let {
            val winningAdNetwork = AdEventReporter.getAdNetworkProtocols()[AdSdk.PREBID_LIFE360]
            // A missing protocol or bid leaves winningBid null, and null != GAM is true, so such
            // ads count as non-GAM and go to processBanner.
            val winningBid = winningAdNetwork?.getWinningBid(
                getConfigId(ad as? BannerView) ?: "",
                AdFormat.BANNER,
                ad,
            )
            winningBid?.adNetwork != AdSdk.GAM
        } ?: false
    } ?: false

    private suspend fun bindGamBanner(embeddedBanner: Any) {
        // If no AdManagerAdView is found, nothing is bound and processAd ends without processing
        // the ad.
        val gamBannerView = ObjectSearch.findInstance(AdManagerAdView::class.java, embeddedBanner, 0)
        gamBannerView?.let { view ->
            withContext(Dispatchers.Main) {
                val params = mediationParams.copy(
                    view = view,
                )
                embeddedHandler = EmbeddedHandler(params)
                embeddedHandler?.bind(view)
            }
        }
    }

    override fun createAdInfo(
        view: BannerView,
        creativeId: String?,
        excludedData: Any?,
    ): AdInfo {
        // Each AdInfo built here carries AdSdk.GAM, whichever bid won.
        lastCreativeId = creativeId
        return AdInfo(
            AdSdk.GAM,
            view,
            AdFormat.BANNER,
            creativeId,
        )
    }

    suspend fun processAd(ad: Any?) {
        ad ?: return
        // The network is told of a new ad before the verification check, and an unverified ad
        // stops all further processing.
        adNetworkInfo.onNewAd()
        if (reportUnverified()) return
        if (isNonGamAd(ad)) {
            processBanner(ad as BannerView)
            return
        }
        // For a GAM win, the inner banner is bound when the wrapper exposes one; otherwise the
        // prebid banner itself is processed.
        val embeddedBanner = findEmbeddedBanner(ad)
        if (embeddedBanner == null) {
            processBanner(ad as BannerView)
            return
        }
        bindGamBanner(embeddedBanner)
    }

    private fun processBanner(bannerView: BannerView) {
        val adInfo = createAdInfo(bannerView, getConfigId(bannerView), null)
        // Size takes the first and last configured entries, so a one-entry list gives that entry
        // twice; a null sizes list leaves the size unset.
        bannerView.bidResponse?.adUnitConfiguration?.sizes?.let { sizes ->
            adInfo.setAdSize(
                AdSize(
                    AdFormat.BANNER,
                    sizes.first(),
                    sizes.last(),
                )
            )
        }
        prepareAdInfo(bannerView, adInfo, "Life360AdsSDK-mibeFenAdapter")
        // Stops here when isHandled reports the ad as already handled; otherwise the ad data is
        // handled and lifecycle listeners get onAdLoaded.
        if (isHandled(mAdInfo, AdFormat.BANNER)) return
        mAdInfo?.let {
            handleAdData(it.getAdData())
            getAdLifecycleListener()?.onAdLoaded(it.getAd())
        }
    }

    private fun getConfigId(ad: BannerView?): String? {
        // Null when the banner, its bid response or its unit configuration is null.
        return ad?.bidResponse?.adUnitConfiguration?.configId
    }
}
