/*
 * Adapts a HyBid banner to the base ad network adapter, using features taken from the mediator
 * extra data. Construction runs setupAdResponse, and loadAdContent creates a VerveAdSession that
 * holds the view weakly. onAdLoaded queues a delayed WebView extraction for HyBidAdView banners.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference
import net.pubnative.lite.sdk.views.HyBidAdView

class VerveBannerAdapter constructor(
    adNetworkParams: AdNetworkParams,
    private val config: VerveConfig?,
) : BaseAdNetworkAdapter(
    adNetworkParams,
    AdParamsFactory.buildAdapterParams(adNetworkParams),
    true
) {

    init {
        setupAdResponse(
            adNetworkParams.adView(),
            adNetworkParams.mediatorExtraData(),
            null,
            null,
        )
    }

    override fun loadAdContent(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without a view or mediator data no session is created, and adSession keeps its earlier
        // value.
        if (adView == null) return
        if (mediatorExtraData == null) return

        adSession = VerveAdSession(
            weakAdView = WeakReference(adView),
            featuresParams = adParams()
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // the availability result is not used here
        ClassUtils.isClassAvailable("net.pubnative.lite.sdk.views.HyBidAdView")
        (adParams().adView() as? HyBidAdView)?.let {
            // Only HyBidAdView banners get the extraction job. Any other view type skips it after
            // the base load handling.
            getActionQueue().enqueue(
                ViewActionJob(
                    scope = adParams().coroutineScope(),
                    playerType = PlayerType.VERVE_BANNER_WEBVIEW,
                    target = it,
                    extractionDelay = config?.getRefreshInterval() ?: 2,
                    adTracker = adTracker,
                    containerClass = VerveBannerAdapter::class.java,
                    methodName = BaseAdNetworkAdapter::onAdLoaded.name,
                    blockingEngine?.requestData?.apply {
                        dataType = AdDataType.MRAID
                    }
                )
            )
        }
    }

    companion object AdParamsFactory {

        /**
         * adNetworkSdk and adFormat are read from the mediator extra data, together with the
         * mediator SDK and ad unit id.
         */
        fun buildAdapterParams(adNetworkParams: AdNetworkParams) = AdMobAdapterFactory(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus(),
                coroutineScope = adNetworkParams.coroutineScope(),
                adNetworkSdk = adNetworkParams.mediatorExtraData().getAdNetworkSdk(),
                supportedSdk = emptyList(),
                adFormat = adNetworkParams.mediatorExtraData().getAdFormat(),
                mediatorSdk = adNetworkParams.mediatorExtraData().getMediatorSdk(),
                adUnitId = adNetworkParams.mediatorExtraData().getAdUnitId(),
                requestOptions = AdMobRequestOptions(),
            )
        )
    }
}
