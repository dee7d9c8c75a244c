/*
 * Adapter for Prebid banners. It processes the mediator's ad object at construction with a
 * ContentLogger. Player config and playback params are delegated to a PlayerConfigHolder, which is
 * refreshed when the ad is destroyed. When an ad loads and the playback params carry network
 * details, the loaded view is searched asynchronously for a WebView down to a configured depth,
 * and any match goes to the web-view handler. Bidding is bound by wrapping in-app bidding data in
 * a NativeAdConfig2.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidVastConfig
) : BaseAdNetworkAdapter(
    adNetworkParams = adNetworkParams,
    _adapterFactory = AdMobAdapterFactory(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.coroutineScope,
            adNetworkSdk = AdSdk.PREBID,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.BANNER,
            adMediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.mediatorSdkVersion,
            mlParams = AdMobRequestOptions()
        )
    ),
    callOnAdLoadedBlocking = false
), PlayerConfigSource {

    /**
     * This is declared before the init block, so it is already set when init runs
     * processAdResponse.
     */
    private val configAdapter =
        PlayerConfigHolder(adNetworkParams = adNetworkParams)

    init {
        processAdResponse(
            adNetworkParams.adObject,
            adNetworkParams.mediatorExtraData,
            null,
            ContentLogger()
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? =
        configAdapter.getPlayerConfig(
            adDataType,
            playerConfigOwner
        )

    override val playbackParams: AdConfigPayload?
        get() = configAdapter.playbackParams


    override fun onAdDestroyed() {
        super.onAdDestroyed()
        refreshConfig()
    }

    private fun refreshConfig() {
        configAdapter.refresh()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        // With no playback params or no network details, no WebView search is started.
        playbackParams?.adNetworksDetails?.let { params ->
            val handler = webViewHandler
            // Only a result that is a WebView reaches the handler, and other results are ignored.
            ObjectSearch.findAsync(
                params = reflectionIdParams.playerType,
                viewType = WebView::class.java,
                viewInstance = adNetworkView,
                maxDepthLevel = params.getMd(),
            ) { findResult ->
                (findResult as? WebView)?.let { handler.onWebViewFound(it) }
            }
        }
    }

    override fun bindBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // biddingAdSource becomes null when adData has no in-app bidding data.
        biddingAdSource = adData
            .inAppBidding
            ?.let {
                NativeAdConfig2(
                    data = it,
                    adChain = null,
                    mandatoryInfo = BiddingMandatoryInfo(adData),
                    extraData = mediatorExtraData,
                    pbn = null,
                    params = eventBus
                )
            }
    }
}
