/*
 * Sets up a banner adapter. It passes the base adapter a factory built from the network params,
 * then prepares the ad during construction. setupAd creates a BannerAdSession only when both the
 * view and the extra data are present. On load, the base handling runs first, then an
 * AdLoadedEvent is dispatched with the request data marked as MRAID.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

internal class GamBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdNetworkAdapter(
    adNetworkParams = adNetworkParams,
    gamAdapterFactory = createParams(adNetworkParams),
    waitForQualityData = false
) {
    init {
        // Runs after the superclass constructor has finished.
        prepareAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    companion object {
        fun createParams(adNetworkParams: AdNetworkParams): AdMobAdapterFactory {
            return AdMobAdapterFactory(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.coroutineScope,
                    adSdk = AdSdk.GFP,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = AdMobRequestOptions()
                )
            )
        }
    }

    override fun setupAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either value is null, adSession is left as it was.
        if (adView == null || mediatorExtraData == null) return

        adSession =
            BannerAdSession(
                adView = adView,
                mediaView = null,
                adFormat = AdFormat.BANNER,
                mediatorExtraData = mediatorExtraData,
                formatHandler = BannerFormatHandler(AdFormat.BANNER),
                listener = createListener()
            )
    }

    fun dispatchAdLoaded(adNetworkView: Any) {
        eventDispatcher.dispatch(
            AdLoadedEvent(
                getScopeProvider().getScope(),
                PlayerType.UNKNOWN,
                adNetworkView,
                0,
                this.qualityConfig,
                GamBannerAdapter::class.java,
                "onAdLoaded",
                this.requestDataHolder
                    ?.getRequestData()
                    ?.apply {
                        dataType = AdDataType.MRAID
                    }
            )
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A null view still gets the base handling, but no event is dispatched.
        adNetworkView ?: return
        dispatchAdLoaded(adNetworkView)
    }
}
